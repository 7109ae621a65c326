package com.jalrelia.yidian.ui.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBeautyCardView;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.NewsShareInfo;

@RunWith(RobolectricTestRunner.class)
public class SlideViewActivityTest {

	@Test
	public void pictureSetOpensSwipesAndSavesThePicture() throws Exception {
		Intent open = new Intent(HipuApplication.getInstance(), ContentListActivity.class)
				.putExtra("channelid", "c_travel").putExtra("channelname", "Travel Photos").putExtra("source_type", 0);
		final ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();
		NewsBeautyCardView card = MediaTests.waitFor(() -> MediaTests.find(list.getWindow().getDecorView(), NewsBeautyCardView.class));
		assertNotNull("no picture card in the feed", card);
		ListView feed = (ListView) card.getParent();
		int position = feed.getPositionForView(card);
		feed.performItemClick(card, position, feed.getItemIdAtPosition(position));

		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(SlideViewActivity.class.getName(), started.getComponent().getClassName());
		final SlideViewActivity gallery = Robolectric.buildActivity(SlideViewActivity.class, started).setup().get();
		TextView index = (TextView) gallery.findViewById(R.id.indexIndicator);
		assertEquals("1/2", index.getText().toString());

		((ViewPager) gallery.findViewById(R.id.pager1)).setCurrentItem(1);
		final SlideViewItem page = MediaTests.waitFor(() -> {
			for (int i = 0; i < gallery.pager.getChildCount(); i++) {
				SlideViewItem item = (SlideViewItem) gallery.pager.getChildAt(i);
				if (Integer.valueOf(1).equals(item.getTag()) && item.getImageFileName() != null) {
					return item;
				}
			}
			return null;
		});
		assertEquals("2/2", index.getText().toString());
		assertNotNull("the second picture was not downloaded", page);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.findViewById(R.id.btnSave).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles();
		assertEquals(1, saved.length);
		byte[] served;
		try (InputStream in = new URL("http://img.newsimages.example/image.php?url=n134-1").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
		Intent scan = shadowOf(HipuApplication.getInstance()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertTrue(scan.getData().getPath().endsWith(saved[0].getName()));

		// sharing attaches a copy of the same cached picture
		gallery.findViewById(R.id.btnShare).performClick();
		NewsShareInfo share = (NewsShareInfo) shadowOf(gallery).getNextStartedActivity().getSerializableExtra("shareData");
		assertNotNull("no picture attached", share.imageUrl);
		assertArrayEquals(served, Files.readAllBytes(new File(share.imageUrl).toPath()));
	}

	@Test
	public void aDownloadCutShortLeavesNoPicture() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}).start();
			SlideViewActivity gallery = Robolectric.buildActivity(SlideViewActivity.class,
					new Intent().putExtra("url", "http://localhost:" + server.getLocalPort() + "/cut.jpg")).setup().get();
			final SlideViewItem page = (SlideViewItem) gallery.pager.getChildAt(0);
			assertTrue(MediaTests.waitFor(() -> page.failedView.getVisibility() == View.VISIBLE));
			assertFalse("the cut-short file was kept", new File(page.localPath).exists());
		}
	}
}
