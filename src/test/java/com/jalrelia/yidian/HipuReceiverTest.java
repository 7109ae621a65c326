package com.jalrelia.yidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ChannelsTestSupport;
import unnamed.NewsDatabase;
import unnamed.PendingOperation;

@RunWith(RobolectricTestRunner.class)
public class HipuReceiverTest {

	/** The next HipuService start, skipping the other services started meanwhile. */
	static Intent nextHipuServiceStart() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (HipuService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	static void networkBecomes(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkChangeCreatesAGuestWhenSignedOutAndPullsPushesOnWifiWhenSignedIn() throws Exception {
		networkBecomes(ConnectivityManager.TYPE_MOBILE);
		Intent signedOut = nextHipuServiceStart();
		assertEquals(40, signedOut.getIntExtra("service_type", 0));
		assertFalse(signedOut.getBooleanExtra("create_now", true));

		ChannelsTestSupport.signInAsGuest();
		networkBecomes(ConnectivityManager.TYPE_WIFI);
		assertEquals(90, nextHipuServiceStart().getIntExtra("service_type", 0));
	}

	@Test
	public void offlineLogAlarmReplaysPendingOperationsOnTheServer() throws Exception {
		final String rid = "pending-" + UUID.randomUUID();
		// An operation that failed earlier, kept for a later try.
		NewsDatabase.addPendingOperation("push/ping", "http://api.newsfeed.example/Website/push/ping-for-android?rid=" + rid,
				null, true);
		Application app = RuntimeEnvironment.getApplication();
		HipuApplication.getInstance().scheduleOfflineLogAlarm();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent flush = nextHipuServiceStart();
		assertEquals(70, flush.getIntExtra("service_type", 0));
		Robolectric.buildService(HipuService.class, flush).create().startCommand(0, 1);

		assertNotNull("the pending operation was not replayed", MediaTests.waitFor(new Callable<String>() {
			public String call() throws Exception {
				return MediaTests.serverLog("records.log").contains("\"rid\": \"" + rid + "\"") ? rid : null;
			}
		}));
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (PendingOperation op : NewsDatabase.loadPendingOperations()) {
					if (op.requestUrl.contains(rid)) {
						return false;
					}
				}
				return true;
			}
		}));
	}
}
