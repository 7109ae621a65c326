package com.jalrelia.yidian.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static com.jalrelia.yidian.ui.settings.SettingsTestSupport.signInAsGuest;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.HipuService;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.InstantFeedbackCard;
import unnamed.NaviChannelFragment;
import unnamed.NewsItem2;
import unnamed.NewsList;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class NavibarHomeActivityTest {

	private static final int PAGE_SIZE = NewsList.DEFAULT_PAGE_SIZE;

	@After
	public void restorePageSize() {
		NewsList.DEFAULT_PAGE_SIZE = PAGE_SIZE;
	}

	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The feed list of the first tab (the best channel "-999"), once it shows news. */
	static NewsListView firstFeed(NavibarHomeActivity home, final int atLeast) throws Exception {
		final NaviChannelFragment navi = (NaviChannelFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_content);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return navi.channelAdapter.getChannelFragment(0) != null
						&& navi.channelAdapter.getChannelFragment(0).getView() != null;
			}
		}));
		final NewsListView list = (NewsListView) navi.channelAdapter.getChannelFragment(0).getView().findViewById(R.id.news_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.dataSource != null && list.dataSource.getNewsList() != null
						&& list.dataSource.getNewsList().size() >= atLeast;
			}
		}));
		return list;
	}

	static String standIn(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/" + path).openConnection();
		conn.setRequestProperty("Cookie", SessionManager.getInstance().cookie);
		InputStream in = conn.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void homeShowsTheUsersChannelsAndTheFirstFeed() throws Exception {
		signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		final View tabs = home.findViewById(R.id.navi_tabs);
		// the guest's channels come from user/get-info of the stand-in
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(tabs).contains("Technology") && texts(tabs).contains("Trending");
			}
		}));
		NewsListView list = firstFeed(home, 3);
		String newest = list.dataSource.getNewsList().get(0).title;
		assertTrue(standIn("channel/news-list-for-best-channel?cstart=0&cend=1").contains(newest));
		assertTrue(texts(list).contains(newest));
	}

	@Test
	public void scrollingToTheEndAsksForTheNextPageAndPullingRefreshes() throws Exception {
		signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		final NewsListView list = firstFeed(home, 3);
		int total = Integer.parseInt(standIn("channel/news-list-for-best-channel?cstart=0&cend=1").split("\"total_count\": ")[1].split("[,}]")[0]);
		assertFalse(list.dataSource.isEndReached());

		// near the end the list asks for the page after the stand-in's last article; it is empty
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.dataSource.isEndReached();
			}
		}));
		assertTrue(texts(list).contains(home.getString(R.string.list_load_finished)));

		// the pull gesture ends in the layout's refresh listener: the first page is asked again
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) list.getParent().getParent()).findViewById(R.id.fragment_swipe_refresh);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		final NewsItem2 before = list.dataSource.getNewsList().get(0);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// the list now holds the articles of a new answer
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.dataSource.getNewsList().size() > 0 && list.dataSource.getNewsList().get(0) != before;
			}
		}));
		assertTrue(standIn("channel/news-list-for-best-channel?cstart=0&cend=1").contains(
				"\"docid\": \"" + list.dataSource.getNewsList().get(0).docId + "\""));
		assertEquals(total, list.dataSource.getNewsList().size());
	}

	@Test
	public void dislikeWithAReasonReachesTheStandIn() throws Exception {
		signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		final NewsListView list = firstFeed(home, 3);
		final NewsItem2 news = list.dataSource.getNewsList().get(0);
		View card = list.getChildAt(0);
		list.getOnItemLongClickListener().onItemLongClick(list, card, 0, 0);
		list.actionPopup.getContentView().findViewById(R.id.negativeBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View reason = dialog.findViewById(R.id.dislike_item1);
		assertTrue(texts(reason).contains("Less from " + news.source));
		reason.performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dislike_button).performClick();
		assertFalse(dialog.isShowing());
		// the stand-in hides a disliked article from the reader's lists
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !standIn("channel/news-list-for-best-channel?cstart=0&cend=30").contains(news.docId);
			}
		}));
	}

	@Test
	public void tapInTheBestChannelInsertsRelatedNews() throws Exception {
		signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		final NewsListView list = firstFeed(home, 3);
		final NewsItem2 news = list.dataSource.getNewsList().get(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.dataSource.getNewsList().size() > 1
						&& list.dataSource.getNewsList().get(1).feedItem instanceof InstantFeedbackCard;
			}
		}));
		assertEquals(news.docId, list.dataSource.getNewsList().get(0).docId);
	}

	private static SwitchCompat sidebarSwitch(ListView drawer, String title) {
		for (int i = 0; i < drawer.getChildCount(); i++) {
			SwitchCompat toggle = (SwitchCompat) drawer.getChildAt(i).findViewById(R.id.setting_switch);
			if (toggle != null && toggle.getVisibility() == View.VISIBLE && title.contentEquals(toggle.getText())) {
				return toggle;
			}
		}
		throw new AssertionError("no sidebar switch " + title);
	}

	@Test
	public void sidebarTogglesChangeTheSettings() throws Exception {
		signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
		shadowOf(Looper.getMainLooper()).idle();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.layout(0, 0, 600, 2000);

		SwitchCompat images = sidebarSwitch(drawer, home.getString(R.string.sidebar_image));
		boolean shown = images.isChecked();
		assertTrue("a fresh install shows images", shown);
		images.performClick();
		assertEquals(!shown, PreferenceUtils.getBoolean("enable_image", shown));
		assertEquals(shown ? 0 : 1, HipuApplication.getInstance().imageSetting);

		SwitchCompat push = sidebarSwitch(drawer, home.getString(R.string.sidebar_notification));
		boolean pushOn = push.isChecked();
		push.performClick();
		assertEquals(!pushOn, PreferenceUtils.getBoolean("enable_push", pushOn));
		assertEquals(!pushOn, HipuApplication.getInstance().pushEnabled);

		sidebarSwitch(drawer, home.getString(R.string.sidebar_night)).performClick();
		assertTrue(PreferenceUtils.getBoolean("enable_night", false));
		assertTrue(HipuApplication.getInstance().nightMode);
	}

	@Test
	public void doubleBackExitsAndStartsTheCleanUpService() throws Exception {
		signInAsGuest();
		ActivityController<NavibarHomeActivity> controller = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
		NavibarHomeActivity home = controller.get();
		firstFeed(home, 1);
		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_confirm),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString());
		assertFalse(home.isFinishing());
		final long seconds = 1000 + System.nanoTime() % 100000;
		HipuApplication.getInstance().totalUsageTime = seconds * 1000 + 500;
		home.onBackPressed();
		assertTrue(home.isFinishing());
		controller.pause().stop().destroy();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HipuService.class.getName(), service.getComponent().getClassName());
		assertEquals(30, service.getIntExtra("service_type", 0));
		// the close event posted to the log host carries the session's time in whole seconds
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File[] logs = new File("stubs/server/out/logs").listFiles((dir, name) -> name.startsWith("android-"));
				for (File log : logs == null ? new File[0] : logs) {
					String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
					if (text.contains("closeApp") && text.contains("\"user_time\":" + seconds + "}")) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void homeKeySavesTheBestFeedForTheNextStart() throws Exception {
		signInAsGuest();
		// a fresh process: no best feed in memory from an earlier test
		SessionManager.getInstance().bestNews = null;
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		int shown = firstFeed(home, 3).dataSource.getNewsList().size();
		home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		SessionManager.getInstance().bestNews = null;
		SessionManager.getInstance().loadBestNews();
		assertEquals(shown, SessionManager.getInstance().bestNews.size());
	}
}
