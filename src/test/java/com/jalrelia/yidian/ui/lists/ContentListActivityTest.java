package com.jalrelia.yidian.ui.lists;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Channel;
import unnamed.ChannelsTestSupport;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest {
	@Test
	public void keywordListOpensAndCanBeFollowed() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Channel keyword = new Channel();
		keyword.name = "harbor";
		Intent intent = new Intent().putExtra("channel", keyword).putExtra("source_type", 3);
		final ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, intent).setup().visible().get();

		list.findViewById(R.id.txv_book_status).performClick();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().findChannelByName("harbor") != null;
			}
		}));
		assertTrue(ChannelsTestSupport.serverIds().contains("kw_"));
	}

	@Test
	public void browserLinkOpensTheChannel() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/?channelid=c_food&channelname=Food"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The browser's link reaches this screen through its intent filter.
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		assertTrue(ContentListActivity.class.getName().equals(target.name));
		ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, view).setup().get();
		assertTrue(!list.isFinishing());
		assertTrue("Food".equals(((android.widget.TextView) list.findViewById(R.id.txv_header_title)).getText().toString()));

		// a name that still holds a percent sign once the link is decoded is kept as it is
		view.setData(Uri.parse("http://www.app.example/?channelid=c_food&channelname=100%25"));
		list = Robolectric.buildActivity(ContentListActivity.class, view).setup().get();
		assertTrue("100%".equals(((android.widget.TextView) list.findViewById(R.id.txv_header_title)).getText().toString()));
	}
}
