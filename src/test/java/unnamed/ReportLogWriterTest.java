package unnamed;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.ui.share.ShareAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportLogWriterTest {

	@Test
	public void usageLogReachesTheLogServer() throws Exception {
		final long start = System.currentTimeMillis() - 1000;
		Intent intent = new Intent(HipuApplication.getInstance(), ShareAppActivity.class)
				.putExtra("shareData", new NewsShareInfo("chess"));
		Robolectric.buildActivity(ShareAppActivity.class, intent).setup();
		HipuApplication.flushEvents();

		File upload = MediaTests.waitFor(() -> {
			File[] logs = new File("stubs/server/out/logs").listFiles((dir, name) -> name.startsWith("android-"));
			for (File f : logs == null ? new File[0] : logs) {
				if (f.lastModified() >= start && gunzip(f).contains("PageSharePicker")) {
					return f;
				}
			}
			return null;
		});
		assertNotNull("the usage log did not reach the log server", upload);
	}

	private static String gunzip(File f) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			InputStream data = f.getName().endsWith(".gz") ? new GZIPInputStream(in) : in;
			return new String(data.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
