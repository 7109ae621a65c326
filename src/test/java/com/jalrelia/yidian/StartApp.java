package com.jalrelia.yidian;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README: the start command). It creates HipuApplication, launches the
 * launcher activity as the system would, lets the main looper and the app's background requests run for a
 * while, and prints the text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("application: " + app.getClass().getName() + ", launcher: " + launch.getComponent().getClassName());
		Activity shown = launch(launch);
		Intent next;
		// A screen that hands over to another one and finishes (the first-start guide, say) is followed.
		while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
			shown = launch(next);
		}
		System.out.println("screen of " + shown.getClass().getSimpleName() + ":");
		print(shown.getWindow().getDecorView(), "  ");
	}

	private static Activity launch(final Intent intent) throws Exception {
		final Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		final long seconds = Long.getLong("start.seconds", 8);
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return activity;
	}

	private static void print(final View view, final String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
