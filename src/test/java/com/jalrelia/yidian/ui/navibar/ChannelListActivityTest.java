package com.jalrelia.yidian.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelsTestSupport;
import unnamed.EventReporter;

@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
	@Test
	public void reorderAndDeleteAreSavedOnTheServer() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		// Opened as the sidebar opens it. The stand-in's guest starts with -998, c_tech, c_sports,
		// c_travel, c_video.
		final ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
				new Intent().putExtra("enable_edit", true).putExtra("actionSrc", EventReporter.ActionSource.SIDEBAR)).setup().visible().get();
		DynamicGridView grid = (DynamicGridView) activity.findViewById(R.id.channels_grid);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, 1920);
		// The home channel comes first, then the user's channels.
		assertEquals(6, activity.adapter.getCount());

		// Dragging c_sports (position 3) onto c_tech (position 2) moves it up, as the grid does.
		activity.adapter.reorderItems(3, 2);
		// The close button of c_video deletes it.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, 1920);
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
}
