package com.jalrelia.yidian.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	@Test
	public void articleVideoLinkPlaysInVideoPlayActivity() throws Exception {
		Intent open = new Intent(HipuApplication.getInstance(), GalriRenActivity.class)
				.putExtra("docid", "n141").putExtra("quick_view", true);
		final GalriRenActivity article = Robolectric.buildActivity(GalriRenActivity.class, open).setup().get();
		final WebView page = MediaTests.waitFor(() -> MediaTests.find(article.getWindow().getDecorView(), WebView.class));
		assertNotNull("no article page", page);

		// The article page's script calls the "android" bridge when its video is tapped.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		Method playVideo = bridge.getClass().getMethod("playVideo", String.class);
		playVideo.setAccessible(true);
		playVideo.invoke(bridge, "http://static.media.example/video/n141.mp4");
		Intent started = MediaTests.waitFor(() -> shadowOf(article).getNextStartedActivity());

		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals("http://static.media.example/video/n141.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
