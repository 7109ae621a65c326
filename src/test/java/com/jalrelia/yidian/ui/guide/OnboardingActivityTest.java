package com.jalrelia.yidian.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Channel2;
import unnamed.ChannelGroup2;
import unnamed.GuestLogin;
import unnamed.OnboardingChannelTask;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

	@Test
	public void pickedChannelIsCreatedOnTheServer() throws Exception {
		// a guest account, and the onboarding pages the stand-in offers it
		new GuestLogin(null).createGuest(false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getAccount().userId > 0;
			}
		}));
		final boolean[] done = new boolean[1];
		final OnboardingChannelTask pagesTask = new OnboardingChannelTask(new TaskListener() {
			public void onTaskDone(Task task) {
				done[0] = true;
			}

			public void onCancel() {
			}
		});
		pagesTask.waitForSession();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the list is filled on the task's thread; it is whole once the task is done
				return done[0] && pagesTask.pages != null;
			}
		}));
		SessionManager.getInstance().getCurrentUserData().setSections(pagesTask.pages);
		ChannelGroup2 first = pagesTask.pages.get(0);
		int pick = 0;
		while (first.channels.get(pick).subscribed) {
			pick++;
		}
		Channel2 picked = first.channels.get(pick);

		final OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = (RecyclerView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_view_pager + ":0").getView().findViewById(R.id.fragment_onboarding_recycler);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 4000);
		// position 0 is the grid header
		grid.findViewHolderForAdapterPosition(pick + 1).itemView.findViewById(R.id.onboarding_container).performClick();
		assertTrue(picked.subscribed);

		for (int page = 0; page < pagesTask.pages.size() && !activity.isFinishing(); page++) {
			clickNext(activity);
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(NavibarHomeActivity.class.getName(), home.getComponent().getClassName());

		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/user/get-info").openConnection();
		connection.setRequestProperty("Cookie", SessionManager.getInstance().cookie);
		InputStream in = connection.getInputStream();
		String info = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(info, info.contains("\"" + picked.fromId + "\""));
		assertFalse(picked.fromId.isEmpty());
	}

	// the Next / Start button in the header of the page on screen
	private static void clickNext(OnboardingActivity activity) {
		int current = activity.mViewPager.getCurrentItem();
		android.support.v4.app.Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_view_pager + ":" + current);
		page.getView().findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
