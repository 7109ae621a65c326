package com.jalrelia.yidian.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.ChannelsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ParticleAppWidgetProviderTest {

	@Test
	public void widgetListsTheServersNewsAndOpensOne() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ChannelsTestSupport.signInAsGuest();
		// The launcher adds the widget: the provider is enabled, then updated for the new id.
		new ParticleAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ParticleAppWidgetProvider.class,
				R.layout.widget_layout);
		// Hourly refresh through the widget's alarm receiver.
		long interval = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (fired != null && fired.getComponent() != null
					&& AlarmManagerBroadcastReceiver.class.getName().equals(fired.getComponent().getClassName())) {
				interval = alarm.interval;
			}
		}
		assertEquals(AlarmManager.INTERVAL_HOUR, interval);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WidgetContentUpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(WidgetContentUpdateService.class, update).create().startCommand(0, 1);
		final int[] stored = new int[1];
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = app.getContentResolver().query(WidgetContentProvider.CONTENT_URI, null, null, null, null);
				stored[0] = c.getCount();
				c.close();
				return stored[0] > 0;
			}
		}));

		// The list the widget shows, row by row, as the launcher asks its factory.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetRemoteViewsService.class).create()
				.get().onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		factory.onCreate();
		assertEquals(stored[0], factory.getCount());
		Map<String, Intent> rows = new HashMap<String, Intent>();
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews row = factory.getViewAt(i);
			View shown = row.apply(app, new FrameLayout(app));
			rows.put(((TextView) shown.findViewById(R.id.title)).getText().toString(), fillInIntent(row));
		}
		Intent fillIn = rows.get("Harbor Hawks win the derby in extra time");
		assertNotNull(fillIn);

		// Tapping that row sends the provider's template with the row's extras filled in.
		PendingIntent template = PendingIntent.getBroadcast(app, 0,
				new Intent(app, ParticleAppWidgetProvider.class).setAction("open.doc"), PendingIntent.FLAG_NO_CREATE);
		template.send(app, 0, fillIn);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(GalriRenActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("n121", article.getStringExtra("docid"));
		assertEquals(19, article.getIntExtra("source_type", 0));

		// The update button fetches again.
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		widget.findViewById(R.id.btnUpdate).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(WidgetContentUpdateService.class.getName(), again.getComponent().getClassName());
	}

	/** The row's click fill-in intent, as the launcher's collection adapter reads it from the row. */
	static Intent fillInIntent(RemoteViews row) throws Exception {
		java.lang.reflect.Field actions = RemoteViews.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		for (Object action : (java.util.List<?>) actions.get(row)) {
			if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
				java.lang.reflect.Field response = action.getClass().getDeclaredField("mResponse");
				response.setAccessible(true);
				Object r = response.get(action);
				java.lang.reflect.Field fill = r.getClass().getDeclaredField("mFillIntent");
				fill.setAccessible(true);
				return (Intent) fill.get(r);
			}
		}
		return null;
	}
}
