package com.jalrelia.yidian.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelsTestSupport;
import unnamed.EventReporter;
import unnamed.NaviChannelFragment;

@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
	/** Lays out the screen's scroll view, which measures the grid with no height limit. */
	private static void layOut(ChannelListActivity activity) {
		View scroll = activity.findViewById(R.id.scrollView);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 1080, 1920);
	}

	@Test
	public void reorderAndDeleteAreSavedOnTheServer() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		// Opened as the sidebar opens it. The stand-in's guest starts with -998, c_tech, c_sports,
		// c_travel, c_video.
		final ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
				new Intent().putExtra("enable_edit", true).putExtra("actionSrc", EventReporter.ActionSource.SIDEBAR)).setup().visible().get();
		DynamicGridView grid = (DynamicGridView) activity.findViewById(R.id.channels_grid);
		layOut(activity);
		// The home channel comes first, then the user's channels; all of them show.
		assertEquals(6, activity.adapter.getCount());
		assertEquals(6, grid.getChildCount());

		// Dragging c_sports (position 3) onto c_tech (position 2) moves it up, as the grid does.
		activity.adapter.reorderItems(3, 2);
		// The close button of c_video deletes it.
		layOut(activity);
		grid.getChildAt(5).findViewById(R.id.closeBtn).performClick();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.adapter.getCount() == 5;
			}
		}));

		activity.onBackPressed();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		assertEquals("-998,c_sports,c_tech,c_travel,", ChannelsTestSupport.ids());
		assertEquals("-998,c_sports,c_tech,c_travel,", ChannelsTestSupport.serverIds());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(NavibarHomeActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void aTappedChannelOpensInTheRunningHomeScreen() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
		final NaviChannelFragment navi = (NaviChannelFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.frag_content);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return navi.channelAdapter.getCount() == 6;
			}
		}));
		home.get().findViewById(R.id.imv_channel_expand).performClick();
		final ChannelListActivity editor = Robolectric.buildActivity(ChannelListActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().visible().get();
		home.pause().stop();
		layOut(editor);
		DynamicGridView grid = (DynamicGridView) editor.findViewById(R.id.channels_grid);
		// The stand-in's guest has -998, c_tech, c_sports, c_travel, c_video after the home channel.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		}));
		// The system hands the intent to the running home screen, as its launch mode says.
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				editor.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
		home.newIntent(intent).restart().start().resume();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return navi.viewPager.getCurrentItem() == navi.channelAdapter.indexOfChannel("c_sports");
			}
		}));
		assertEquals(3, navi.viewPager.getCurrentItem());
	}
}
