package com.jalrelia.yidian.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelsTestSupport;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class CategoryChannelListActivityTest {
	@Test
	public void categoriesAndTheirChannelsAreListedAndOneCanBeFollowed() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		final CategoryChannelListActivity activity = Robolectric.buildActivity(CategoryChannelListActivity.class).setup().visible().get();
		final Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getAdapter().getCount() == 3 && activity.channelAdapter.getCount() > 0;
			}
		}));
		// The stand-in's first category is News, with Technology and Science to follow.
		assertEquals("News", ((TextView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.title)).getText().toString());
		View science = activity.channelAdapter.getView(1, null, activity.channelListView);
		assertEquals("Science", ((TextView) science.findViewById(R.id.txtTitle)).getText().toString());

		science.findViewById(R.id.btnBook).performClick();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().hasChannel("c_science");
			}
		}));
		assertTrue(ChannelsTestSupport.serverIds().contains("c_science,"));
	}
}
