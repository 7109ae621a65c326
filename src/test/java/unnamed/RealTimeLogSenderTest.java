package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.ui.newslist.VideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealTimeLogSenderTest {

	@Test
	public void leavingVideoSendsItsClickVideoEventInRealTime() throws Exception {
		final String docId = "n141-" + UUID.randomUUID();
		Intent intent = VideoActivity.createIntent(HipuApplication.getInstance(),
				new ArrayList<String>(Arrays.asList("vid-harbor-day")), 0, new ArrayList<String>(Arrays.asList(docId)),
				new ArrayList<String>(), new ArrayList<String>(), "c_video", "Videos", EventReporter.ActionSource.STREAM, null);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		video.onBackPressed();

		String line = MediaTests.waitFor(() -> {
			for (String l : MediaTests.serverLog("real-time.log").split("\n")) {
				if (l.contains(docId)) {
					return l;
				}
			}
			return null;
		});
		assertNotNull("no real-time log line for the video", line);
		assertTrue(line, line.contains("\"subType\":\"clickVideo\""));
	}
}
