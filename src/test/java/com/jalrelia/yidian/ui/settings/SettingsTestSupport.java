package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.GuestLogin;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;

/** Shared steps of the settings-area tests (not a test itself). */
public final class SettingsTestSupport {
	private SettingsTestSupport() {
	}

	/** Idles the main looper until the condition holds, for at most about 10 s. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Signs in as a guest on the server stand-in, as the first-start guide does. */
	public static void signInAsGuest() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new GuestLogin(host).createGuest(false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getAccount() != null
						&& SessionManager.getInstance().getAccount().userId > 0;
			}
		}));
		PreferenceUtils.putBoolean("login_finished", true);
		// the home screen has already handed the first start over to the guide
		HipuApplication.getInstance().showGuide = false;
	}

	/** Writes a picture file, serves it from a gallery app's provider and returns the gallery's answer to ACTION_PICK. */
	static Intent pickedPicture(Activity picker, String name) throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GalleryProvider.picture = file.getPath();
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery.example");
		Uri uri = Uri.parse("content://gallery.example/images/" + name);
		return new Intent().setData(uri);
	}

	/** Text of the app's latest custom toast (ToastUtil), or null. */
	static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
	}

	/** A gallery app's provider: every uri is the one picture, with its file path in the DATA column. */
	public static final class GalleryProvider extends ContentProvider {
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {picture});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
