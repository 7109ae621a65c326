package com.jalrelia.yidian.ui.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelsTestSupport;
import unnamed.ContactInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {
	@Test
	public void pickingACityHandsItBack() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Intent intent = new Intent().putExtra("from_id", "l_riverton").putExtra("local_name", "Riverton");
		LocationSelectActivity activity = Robolectric.buildActivity(LocationSelectActivity.class, intent).setup().visible().get();
		// The population list is shown first.
		final ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.list_fragment)).getChildAt(0);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		assertEquals("Lakeside", ((ContactInfo) list.getAdapter().getItem(1)).localName);

		list.performItemClick(null, 1, 0);
		activity.onBackPressed();
		assertEquals("l_lakeside", HipuApplication.getInstance().contactInfo.fromId);
	}
}
