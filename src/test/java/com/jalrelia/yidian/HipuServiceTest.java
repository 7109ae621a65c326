package com.jalrelia.yidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelia.yidian.push.GcmListenerService;
import com.jalrelia.yidian.ui.digest.ParticleDigestActivity;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.settings.YdPushActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.Channel;
import unnamed.PreferenceUtils;
import unnamed.PushSchedule;
import unnamed.PushTimeDao;
import unnamed.ChannelsTestSupport;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class HipuServiceTest {

	/** Hands the message to GcmListenerService as the platform does, then runs the HipuService it starts. */
	static void deliver(String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent delivery = new Intent(app, GcmListenerService.class);
		delivery.putExtra("from", "sender");
		delivery.putExtra("message", message);
		Robolectric.buildService(GcmListenerService.class, delivery).create().startCommand(0, 1);
		Intent toService = shadowOf(app).getNextStartedService();
		Robolectric.buildService(HipuService.class, toService).create().startCommand(0, 2);
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
	}

	/** The screen a tap on the notification opens (the last of its intents; the parents lie below). */
	static Intent tapTarget(Notification shown) {
		Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
		return opened[opened.length - 1];
	}

	@Test
	public void eachKindOfPushOpensItsScreenOnTap() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Channel booked = SessionManager.getInstance().getCurrentUserData().getChannels().get(0);
		deliver("{\"rid\":\"c_travel\",\"rtype\":\"channel_new\",\"push_id\":\"k1\",\"channel_name\":\"Travel\","
				+ "\"aps\":{\"alert\":\"A channel for trips\"}}");
		deliver("{\"rid\":\"http://www.app.example/n/n121/\",\"rtype\":\"url\",\"push_id\":\"k2\","
				+ "\"aps\":{\"alert\":\"Read this page\"}}");
		deliver("{\"rid\":\"" + booked.id + "\",\"rtype\":\"channel_booked\",\"push_id\":\"k3\","
				+ "\"aps\":{\"alert\":\"News in your channel\"}}");
		// A booked channel the user does not have shows nothing.
		deliver("{\"rid\":\"c_not_booked\",\"rtype\":\"channel_booked\",\"push_id\":\"k4\","
				+ "\"aps\":{\"alert\":\"Not yours\"}}");

		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications()).getAllNotifications().size() >= 3;
			}
		}));
		Thread.sleep(300);
		Map<String, Intent> byText = new HashMap<String, Intent>();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			byText.put(shadowOf(n).getContentText().toString(), tapTarget(n));
		}
		assertEquals(3, byText.size());

		Intent channelNew = byText.get("A channel for trips");
		assertEquals(ContentListActivity.class.getName(), channelNew.getComponent().getClassName());
		assertEquals("c_travel", channelNew.getStringExtra("channelid"));
		assertEquals("Travel", channelNew.getStringExtra("channelname"));

		Intent url = byText.get("Read this page");
		assertEquals(GalriRenActivity.class.getName(), url.getComponent().getClassName());
		assertEquals(16, url.getIntExtra("source_type", 0));
		assertEquals("http://www.app.example/n/n121/", url.getStringExtra("docid"));

		Intent channelBooked = byText.get("News in your channel");
		assertEquals(NavibarHomeActivity.class.getName(), channelBooked.getComponent().getClassName());
		assertEquals(booked.id, channelBooked.getStringExtra("channelid"));
		assertEquals(booked.name, channelBooked.getStringExtra("channelname"));
		assertEquals("k3", channelBooked.getStringExtra("pushId"));
	}

	@Test
	public void dialogNewsPushOpensTheDialogWhoseButtonOpensTheArticle() throws Exception {
		deliver("{\"rid\":\"n111\",\"rtype\":\"news\",\"push_id\":\"d1\",\"style\":3,"
				+ "\"aps\":{\"title\":\"Science\",\"alert\":\"Night sky survey finds three new comets\"}}");
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] dialog = new Intent[1];
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				dialog[0] = shadowOf(app).getNextStartedActivity();
				return dialog[0] != null;
			}
		}));
		assertEquals(YdPushActivity.class.getName(), dialog[0].getComponent().getClassName());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		YdPushActivity shown = Robolectric.buildActivity(YdPushActivity.class, dialog[0]).setup().get();
		assertEquals("Night sky survey finds three new comets",
				((android.widget.TextView) shown.findViewById(R.id.notification_activity_title)).getText().toString());
		shown.findViewById(R.id.notification_activity_enter).performClick();
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(GalriRenActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("n111", article.getStringExtra("docid"));
		assertEquals("d1", article.getStringExtra("pushId"));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void pingPushCallsBackTheServerWithoutNotification() throws Exception {
		final String rid = "ping-" + UUID.randomUUID();
		deliver("{\"rid\":\"" + rid + "\",\"rtype\":\"ping\",\"push_id\":\"" + rid + "\",\"aps\":{\"alert\":\"\"}}");
		assertNotNull("the ping did not reach push/ping-for-android", MediaTests.waitFor(new Callable<String>() {
			public String call() throws Exception {
				return MediaTests.serverLog("records.log").contains("\"rid\": \"" + rid + "\"") ? rid : null;
			}
		}));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/** The HipuService intents of the alarms now set, by their service_type and push_type. */
	static Map<String, Intent> serviceAlarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		Map<String, Intent> found = new HashMap<String, Intent>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent i = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (i != null && i.getComponent() != null && HipuService.class.getName().equals(i.getComponent().getClassName())) {
				String type = i.getStringExtra("push_type");
				found.put(i.getIntExtra("service_type", 0) + (type != null ? ":" + type : ""), i);
			}
		}
		return found;
	}

	static void run(Intent toService) {
		Robolectric.buildService(HipuService.class, toService).create().startCommand(0, 3);
	}

	@Test
	public void pullAlarmFetchesPushesFromThePullServerAndShowsThem() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		PreferenceUtils.putLong("appInstallTime", System.currentTimeMillis() - 3600000L);
		HipuApplication.getInstance().scheduleBackgroundTasks();
		Intent pull = serviceAlarms().get("90");
		assertNotNull("no pull alarm set", pull);
		run(pull);

		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications()).getAllNotifications().size() == 2;
			}
		}));
		Map<String, Intent> byText = new HashMap<String, Intent>();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			byText.put(shadowOf(n).getContentText().toString(), tapTarget(n));
		}
		Intent latest = byText.get("Harbor Hawks win the derby in extra time");
		assertEquals("n121", latest.getStringExtra("docid"));
		assertEquals("PULL", latest.getSerializableExtra("action_source").toString());
		assertEquals("n111", byText.get("Night sky survey finds three new comets").getStringExtra("docid"));
	}

	@Test
	public void pushTimeTableIsStoredAndArmsOneAlarmPerType() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		// A type stored earlier that the server no longer lists loses its row and its alarm.
		PushSchedule noon = new PushSchedule("12:00", "11:30", 600, "noon");
		PushTimeDao.savePushTime(noon);
		HipuApplication.getInstance().schedulePushAlarm(noon);
		assertNotNull(serviceAlarms().get("110:noon"));

		run(new Intent(RuntimeEnvironment.getApplication(), HipuService.class).putExtra("service_type", 100));
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PushTimeDao.getPushTime("morning") != null && PushTimeDao.getPushTime("evening") != null
						&& serviceAlarms().containsKey("110:evening");
			}
		}));
		assertEquals("07:30", PushTimeDao.getPushTime("morning").pushTime);
		assertEquals("18:30", PushTimeDao.getPushTime("evening").prefetchTime);
		assertTrue(PreferenceUtils.getBoolean("digest_enable"));
		Map<String, Intent> alarms = serviceAlarms();
		assertTrue(alarms.containsKey("110:morning"));
		assertEquals(null, PushTimeDao.getPushTime("noon"));
		assertEquals(null, alarms.get("110:noon"));
	}

	@Test
	public void digestAlarmFetchesTheDigestAndItsNotificationOpensTheDigestScreen() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		PreferenceUtils.putBoolean("digest_enable", true);
		run(new Intent(RuntimeEnvironment.getApplication(), HipuService.class).putExtra("service_type", 110)
				.putExtra("push_type", "morning"));
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications()).getAllNotifications().size() == 1;
			}
		}));
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Morning digest", shadowOf(shown).getContentTitle().toString());
		assertEquals("Five stories to start the day", shadowOf(shown).getContentText().toString());
		Intent tap = tapTarget(shown);
		assertEquals(ParticleDigestActivity.class.getName(), tap.getComponent().getClassName());

		ParticleDigestActivity screen = Robolectric.buildActivity(ParticleDigestActivity.class, tap).setup().get();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(screen.getWindow().getDecorView()).contains("Pocket solar charger runs a phone for two days");
			}
		}));
		assertTrue(texts(screen.getWindow().getDecorView()).contains("Harbor Hawks win the derby in extra time"));
		assertFalse(screen.isFinishing());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
