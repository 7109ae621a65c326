package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import unnamed.GuestLogin;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;

/** Shared steps of the settings-area tests (not a test itself). */
final class SettingsTestSupport {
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

	/** Robolectric hands the SDK's ad-id service a null binder, which it cannot take; it is not bound at all. */
	static void quietAdService() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** Signs in as a guest on the server stand-in, as the first-start guide does. */
	static void signInAsGuest() throws Exception {
		quietAdService();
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

	/** Puts a picture file in the picker's fake media store and returns the gallery's answer to ACTION_PICK. */
	static Intent pickedPicture(Activity picker, String name) throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.parse("content://media/external/images/media/" + name.hashCode());
		shadowOf(picker.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}

			@Override
			public void close() {
			}
		});
		return new Intent().setData(uri);
	}

	/** Text of the app's latest custom toast (ToastUtil), or null. */
	static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
	}
}
