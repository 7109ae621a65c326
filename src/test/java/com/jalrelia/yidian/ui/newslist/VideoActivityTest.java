package com.jalrelia.yidian.ui.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.newslist.cardWidgets.VideoCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void tappingVideoCardOpensVideoScreenWithThatVideo() throws Exception {
		// A device with the YouTube app, so video cards open the list player.
		HipuApplication.getInstance().youtubeInstalled = true;
		Intent open = new Intent(HipuApplication.getInstance(), ContentListActivity.class)
				.putExtra("channelid", "c_video").putExtra("channelname", "Videos").putExtra("source_type", 0);
		final ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();

		VideoCardView card = MediaTests.waitFor(() -> MediaTests.find(list.getWindow().getDecorView(), VideoCardView.class));
		assertNotNull("no video card in the feed", card);
		card.performClick();

		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("vid-harbor-day", started.getStringArrayListExtra("video_id").get(0));
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
		assertFalse(video.isFinishing());
	}
}
