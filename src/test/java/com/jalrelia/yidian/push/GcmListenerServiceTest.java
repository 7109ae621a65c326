package com.jalrelia.yidian.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalrelia.yidian.HipuService;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChannelsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GcmListenerServiceTest {

	@Test
	public void newsPushShowsNotificationThatOpensTheArticle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The platform delivers the message as the intent's extras.
		Intent delivery = new Intent(app, GcmListenerService.class);
		delivery.putExtra("from", "sender");
		delivery.putExtra("message", "{\"rid\":\"n121\",\"rtype\":\"news\",\"push_id\":\"p2\","
				+ "\"aps\":{\"title\":\"Sports\",\"alert\":\"Harbor Hawks win the derby in extra time\"}}");
		Robolectric.buildService(GcmListenerService.class, delivery).create().startCommand(0, 1);

		Intent toService = shadowOf(app).getNextStartedService();
		assertEquals(HipuService.class.getName(), toService.getComponent().getClassName());
		Robolectric.buildService(HipuService.class, toService).create().startCommand(0, 2);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		}));
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sports", shadowOf(shown).getContentTitle().toString());
		assertEquals("Harbor Hawks win the derby in extra time", shadowOf(shown).getContentText().toString());

		// Tapping it opens the article, with the parents below it.
		Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
		Intent article = opened[opened.length - 1];
		assertEquals(GalriRenActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("n121", article.getStringExtra("docid"));
		assertEquals("p2", article.getStringExtra("pushId"));
		assertNotNull(article.getSerializableExtra("action_source"));
	}
}
