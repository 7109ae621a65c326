package com.jalrelia.yidian.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalrelia.yidian.HipuApplication;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.FileStorageUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestManager;
import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YdNetworkImageViewTest {

	@Test
	public void cardImageUrlShowsTheStandInsPicture() throws Exception {
		// what the sidebar's image toggle sets when a person turns images on
		HipuApplication.getInstance().imageSetting = 1;
		PreferenceUtils.putBoolean("enable_image", true);
		String url = "http://img.newsimages.example/image.php?url=n131-1";
		final YdNetworkImageView view = new YdNetworkImageView(RuntimeEnvironment.getApplication());
		view.setImageUrl(url, 3, false);   // as the favourites list shows a news picture

		// ImageLoader hands the bitmap over 100 ms after it arrives, on the main looper
		Bitmap shown = null;
		for (long end = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		}
		assertNotNull(shown);
		InputStream in = new URL(ImageRequestManager.getImageUrl(url, 3, false)).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		assertTrue(BitmapFactory.decodeByteArray(served, 0, served.length, options).sameAs(shown));
		assertSame(shown, ImageRequestManager.getInstance().imageLoader.imageCache.getBitmap(FileStorageUtil.suffixFileName(url, 3)));
	}

	private static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void wifiOnlyAndNeverSettingsHoldBackPictures() {
		// the values that the settings screen stores: 2 for "Wi-Fi only", 0 for "Never"
		ImageLoader loader = ImageRequestManager.getInstance().imageLoader;
		YdNetworkImageView view = new YdNetworkImageView(RuntimeEnvironment.getApplication());
		String url = "http://img.newsimages.example/image.php?url=n132-1";
		HipuApplication.getInstance().imageSetting = 2;
		network(ConnectivityManager.TYPE_MOBILE);
		view.setImageUrl(url, 3, false);
		assertFalse(loader.pendingRequests.containsKey(FileStorageUtil.suffixFileName(url, 3)));
		network(ConnectivityManager.TYPE_WIFI);
		view.setImageUrl(url, 3, false);
		assertTrue(loader.pendingRequests.containsKey(FileStorageUtil.suffixFileName(url, 3)));

		HipuApplication.getInstance().imageSetting = 0;
		String other = "http://img.newsimages.example/image.php?url=n133-1";
		new YdNetworkImageView(RuntimeEnvironment.getApplication()).setImageUrl(other, 3, false);
		assertFalse(loader.pendingRequests.containsKey(FileStorageUtil.suffixFileName(other, 3)));
	}
}
