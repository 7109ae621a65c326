package com.jalrelia.yidian.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		assertEquals(activity.getString(R.string.follow), label(science));

		science.findViewById(R.id.btnBook).performClick();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().hasChannel("c_science");
			}
		}));
		assertTrue(ChannelsTestSupport.serverIds().contains("c_science,"));
		assertEquals(activity.getString(R.string.following), label(activity.channelAdapter.getView(1, null, activity.channelListView)));
	}

	@Test
	public void anUnknownCategoryFallsBackToTheFirst() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryChannelListActivity.class).putExtra("categoryId", "c_none");
		final CategoryChannelListActivity activity = Robolectric.buildActivity(CategoryChannelListActivity.class, open).setup().visible().get();
		final Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getAdapter().getCount() == 3;
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	private static String label(View row) {
		return ((TextView) row.findViewById(R.id.btnBook).findViewById(R.id.follow_button_text)).getText().toString();
	}

	private static String firstRow(ListView page) {
		return ((TextView) page.getAdapter().getView(0, null, page).findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void eachPageShowsItsOwnCategory() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		final CategoryChannelListActivity activity = Robolectric.buildActivity(CategoryChannelListActivity.class).setup().visible().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.channel_pager);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() == 2 && activity.channelAdapter.getCount() > 0;
			}
		}));
		final ListView news = activity.channelListView;
		// A swipe to Sports loads its channels on its own page; the News page keeps News.
		pager.setCurrentItem(1);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.channelListView != news && activity.channelListView.getAdapter().getCount() > 0;
			}
		}));
		assertEquals("Sports", firstRow(activity.channelListView));
		assertEquals("Technology", firstRow(news));
	}
}
