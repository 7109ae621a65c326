package com.jalrelia.yidian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/** Helpers of the video, gallery, share, ad and logging tests. */
public final class MediaTests {

	private MediaTests() {
	}

	/**
	 * No Google Play services here: the Facebook SDK's lookup of the ad id binds to a service that
	 * is absent, and Robolectric then hands it a null binder, which the SDK does not expect. Later
	 * binds are refused, and one already queued is let run.
	 */
	public static void noPlayServices() {
		shadowOf(HipuApplication.getInstance()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (NullPointerException e) {
			// the bind made while the application started
		}
	}

	/** Idles the main looper until the value is non-null, for at most about 10 s. */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		T result = null;
		for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			result = value.call();
			if (result == null) {
				Thread.sleep(50);
			}
		}
		return result;
	}

	/** The first shown view of the class in the tree, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
