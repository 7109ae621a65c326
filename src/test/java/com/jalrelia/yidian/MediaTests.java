package com.jalrelia.yidian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Helpers shared by the tests (first written for the video, gallery, share, ad and logging tests). */
public final class MediaTests {

	private MediaTests() {
	}

	/**
	 * Idles the main looper until the value is non-null and not false, for at most about 10 s; a
	 * condition (Callable&lt;Boolean&gt;) comes back true, or false when it never held.
	 */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		T result = null;
		for (long end = System.currentTimeMillis() + 10000; !done(result) && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			result = value.call();
			if (!done(result)) {
				Thread.sleep(50);
			}
		}
		return result;
	}

	private static boolean done(Object result) {
		return result != null && !Boolean.FALSE.equals(result);
	}

	/** A log file of the server stand-in (stubs/server/out/logs), or "" while it is absent. */
	public static String serverLog(String name) throws IOException {
		File file = new File("stubs/server/out/logs", name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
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
