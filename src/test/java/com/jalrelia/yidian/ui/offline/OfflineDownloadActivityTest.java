package com.jalrelia.yidian.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.Channel;
import unnamed.ChannelsTestSupport;
import unnamed.FileStorageUtil;
import unnamed.FileStore;
import unnamed.NewsDatabase;
import unnamed.NewsItem2;
import unnamed.OfflineCache;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadActivityTest {
	private OfflineDownloadService service;

	@Before
	public void setUp() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		Application app = RuntimeEnvironment.getApplication();
		// On Wi-Fi, as a phone at home would be, so starting asks for no mobile-data confirmation.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// What the platform hands to bindService for this service.
		service = Robolectric.buildService(OfflineDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflineDownloadService.class),
				service.onBind(null));
	}

	private static boolean stored(String docId) {
		NewsItem2 item = NewsDatabase.loadContent(docId);
		return item != null && item.content != null && item.content.contains(docId);
	}

	@Test
	public void pickedChannelsAreDownloadedWithProgress() throws Exception {
		OfflineDownloadActivity screen = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Row 0 is the header, row 1 "Top stories" (picked by default); the first own channel not
		// picked yet is picked too.
		assertTrue(screen.channelItems.get(0).fixed);
		int n = 1;
		while (screen.channelItems.get(n).fixed) {
			n++;
		}
		final String channelId = screen.channelItems.get(n).channelId;
		final int row = n + 1;
		list.getChildAt(row).findViewById(R.id.btnChoose).performClick();
		assertTrue(screen.channelItems.get(n).fixed);

		shadowOf(screen).clickMenuItem(R.id.edit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		if (confirm != null && confirm.isShowing()) {
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !service.running && "100%".equals(progressText(list, row));
			}
		}));
		assertEquals("100%", progressText(list, 1));
		assertEquals(screen.getString(R.string.start), ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit).getTitle());

		// Both lists and their articles' full contents are kept for reading without network.
		NewsItem2 best = SessionManager.getInstance().bestNews.get(0);
		assertTrue(stored(best.docId));
		Channel own = (Channel) FileStore.read(FileStorageUtil.getFilesDirPath() + "/users/"
				+ SessionManager.getInstance().getAccount().userId + "/" + channelId);
		assertTrue(stored(own.items.get(0).docId));
	}

	static String progressText(ListView list, int row) {
		View child = list.getChildAt(row);
		return child == null ? null : ((TextView) child.findViewById(R.id.txtProgress)).getText().toString();
	}

	@Test
	public void purgingOldListEntriesKeepsDownloadedArticles() {
		NewsDatabase.saveContent("n_kept", "<p>kept</p>");
		for (int i = 0; i < 2040; i++) {
			NewsItem2 meta = new NewsItem2();
			meta.docId = "m" + i;
			NewsDatabase.saveMeta(meta);
		}
		NewsDatabase.purgeOldRecords();
		assertEquals("<p>kept</p>", NewsDatabase.loadContent("n_kept").content);
	}

	@Test
	public void dailyDownloadIsScheduledAndRunsThePickedChannels() throws Exception {
		OfflineDownloadActivity screen = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.headerView.findViewById(R.id.toggleAutoDownload).performClick();
		assertTrue(HipuApplication.getInstance().offlineAutoDownload);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Application.ALARM_SERVICE));
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null
					&& OfflineDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				fired = intent;
			}
		}
		assertNotNull(fired);
		assertTrue(fired.getBooleanExtra("autoDownload", false));
		screen.finish();

		// The alarm fires: the service downloads the channels picked in the offline list.
		OfflineCache.getInstance().channels.get(0).fixed = true;
		final OfflineDownloadService daily = Robolectric.buildService(OfflineDownloadService.class, fired).create().get();
		daily.onStartCommand(fired, 0, 1);
		assertTrue(daily.running);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !daily.running;
			}
		}));
		assertFalse(SessionManager.getInstance().bestNews.isEmpty());
		assertTrue(stored(SessionManager.getInstance().bestNews.get(0).docId));
	}
}
