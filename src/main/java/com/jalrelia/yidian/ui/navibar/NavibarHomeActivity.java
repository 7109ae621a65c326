/*
 * The app's home screen: a left drawer of sidebar rows (actions and on/off toggles) and a content
 * area that shows either the channel feed or an explore page. Other screens call the static
 * starters with the SET_TO_CHANNEL action. onNewIntent (or onCreate, for the launch extras) stores
 * the channel, and the next onResume hands it to the feed while the feed is showing. onResume and
 * onPause pair up: one sets the static instance and registers an upgrade receiver, the other
 * undoes both. Back presses step back through drawer, explore page and coach mark before a second
 * press within 10 seconds logs the session and exits.
 */
package com.jalrelia.yidian.ui.navibar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.HipuService;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.digest.ParticleDigestActivity;
import com.jalrelia.yidian.ui.guide.NormalLoginActivity;
import com.jalrelia.yidian.ui.guide.UserGuideActivity;
import com.jalrelia.yidian.ui.offline.OfflineDownloadActivity;
import com.jalrelia.yidian.ui.search.CategoryChannelListActivity;
import com.jalrelia.yidian.ui.settings.AboutActivity;
import com.jalrelia.yidian.ui.settings.FavoriteSearchActivity;
import com.jalrelia.yidian.ui.settings.FeedbackMessageActivity;
import com.jalrelia.yidian.ui.settings.ProfilePageActivity;
import com.jalrelia.yidian.ui.settings.ReadingHistoryActivity;
import com.jalrelia.yidian.ui.settings.SettingsActivity;
import com.jalrelia.yidian.ui.settings.ThemeActivity;

import java.io.File;
import java.util.Date;

import unnamed.AppCloseLogger;
import unnamed.AnalyticsTracker;
import unnamed.AppStartup;
import com.android.volley.Response;
import unnamed.ChannelPage;
import unnamed.BindGcmPushTokenRequest;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.CircleBitmapDrawable;
import unnamed.EventReporter;
import unnamed.FeatureFlags;
import unnamed.FtueManager;
import unnamed.ImageDownloadRequest;
import unnamed.MessagePoller;
import unnamed.NaviChannelFragment;
import unnamed.NewsDatabase;
import unnamed.NewsListFragment;
import unnamed.ExploreV3Fragment;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.SidebarAdapter;
import unnamed.ToastUtil;
import unnamed.UpgradeManager;
import unnamed.UserAccount;
import unnamed.UserActionLogger;
import unnamed.FileStorageUtil;

public class NavibarHomeActivity extends HipuBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SidebarAdapter.OnItemToggleListener {
	private static final String TAG = NavibarHomeActivity.class.getSimpleName();
	private ListView drawerList;
	private View coverDivider;
	private DrawerLayout drawerLayout;
	private SidebarAdapter sidebarAdapter;
	private NaviChannelFragment feedFragment;
	private Fragment currentFragment;
	/**
	 * Channel to open in the feed. It is filled from the launch extra "channelid" or from
	 * onNewIntent's "channel_id", and onResume clears it only once it has been handed to the feed.
	 */
	private String pendingChannelId;
	/**
	 * Set by the image toggle in onSettingChanged. onDrawerClosed reads it to reload the visible
	 * channel page.
	 */
	private boolean imageOptionChanged;
	/**
	 * Points at the resumed home screen, or null. The upgrade receiver uses it as the activity
	 * that shows the update dialog.
	 */
	static NavibarHomeActivity instance = null;
	private boolean pendingRecreate;
	private boolean fromGuide = false;
	/**
	 * Time in milliseconds of the first back press of an exit pair; 0 means none yet.
	 */
	private long lastBackTime = 0;
	ImageView profileImage = null;
	TextView profileName = null;
	String profileImageUrl = null;
	ProgressBar progressBar = null;

	/**
	 * Set by onNewIntent from "is_from_tag" and cleared once onResume tags the feed's action
	 * source.
	 */
	private boolean fromTag = false;

	private int userType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The chosen theme (ThemeActivity result 100 restarts this screen) is set before the window is made.
		HipuApplication.getInstance().applyTheme(this);
		super.onCreate(savedInstanceState);
		pageName = "uiNavHome";
		HipuApplication.getInstance().addActivity(this);
		setContentView(R.layout.navibar_home);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Clearing both flags here means only toggles made after this callback count in
				// onDrawerClosed().
				imageOptionChanged = false;
				pendingRecreate = false;
				if (sidebarAdapter != null) {
					sidebarAdapter.notifyDataSetChanged();
				}
				AnalyticsTracker.trackOpenSidebar();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// After an image toggle, the current page calls onLoadMore. Each link is
				// null-checked because the feed's pager and adapter may not exist yet.
				if (imageOptionChanged && feedFragment != null) {
					NaviChannelFragment fragment = feedFragment;
					if (fragment.viewPager != null && fragment.channelAdapter != null) {
						int currentItem = fragment.viewPager.getCurrentItem();
						ChannelPage newsFragment = fragment.channelAdapter.getChannelFragment(currentItem);
						if (newsFragment != null) {
							newsFragment.onLoadMore();
						}
					}
				}

				if (pendingRecreate) {
					recreate();
				}
			}
		});

		drawerList = (ListView) findViewById(R.id.left_drawer);

		profileImage = (ImageView) findViewById(R.id.img_profile);
		profileName = (TextView) findViewById(R.id.txt_name);
		coverDivider = findViewById(R.id.cover_divider);
		// The cover divider is shown only in night mode.
		if (HipuApplication.getInstance().nightMode) {
			coverDivider.setVisibility(View.VISIBLE);
		} else {
			coverDivider.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_login).setOnClickListener(this);


		sidebarAdapter = new SidebarAdapter(this);
		// With itself as the listener, toggle rows call back into onSettingChanged.
		sidebarAdapter.listener = this;
		drawerList.setAdapter(sidebarAdapter);
		drawerList.setOnItemClickListener(this);
		updateProfileView();

		feedFragment = new NaviChannelFragment();
		currentFragment = feedFragment;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			pendingChannelId = extras.getString("channelid");

		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		getSupportFragmentManager().beginTransaction().
				replace(R.id.frag_content, currentFragment).
				commitAllowingStateLoss();

		if (FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.SYNC_CHANNELS_ON_CREATE, false)) {
			ChannelManager.getInstance().requestSync();
		}

		UserActionLogger.logEvent("NavibarHomeActivity");
		HipuApplication.getInstance();
		HipuApplication.setInBackground(false);
		AppStartup.start();
		HipuApplication.getInstance().onHomeCreated();
	}

	// Last tab tapped: 1 for explore, 2 for profile
	int selectedTab = 0;

	/**
	 * Brings up the home screen on a channel, with no transition animation. A null channel becomes
	 * "-999". shouldRecreate travels as "is_channel_changed", and onNewIntent then makes
	 * ChannelManager notify its listeners. Nothing happens if the caller is null or finishing.
	 */
	public static void startToChannel(Activity activity, String channelId, boolean shouldRecreate) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (channelId == null) {
			channelId = "-999";
		}

		Intent intent = new Intent(activity, NavibarHomeActivity.class);
		intent.setAction("com.yidian.action.SET_TO_CHANNEL");
		intent.putExtra("channel_id", channelId);
		intent.putExtra("is_channel_changed", shouldRecreate);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Same as startToChannel, but it never asks for a listener notification. It also marks the
	 * request as coming from a tag, so onResume sets the feed's action source.
	 */
	public static void startToChannelFromTag(Activity activity, String channelId) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (channelId == null) {
			channelId = "-999";
		}

		Intent intent = new Intent(activity, NavibarHomeActivity.class);
		intent.setAction("com.yidian.action.SET_TO_CHANNEL");
		intent.putExtra("channel_id", channelId);
		intent.putExtra("is_channel_changed", false);
		intent.putExtra("is_from_tag", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	// The feed stays added under the explore page (hidden), so its channel pages keep their state.
	private void showContent(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Returning to the feed removes the explore fragment rather than hiding it. Each switch
		// away adds a fresh fragment over the hidden feed.
		if (fragment == feedFragment) {
			transaction.remove(currentFragment).show(feedFragment);
		} else {
			transaction.hide(feedFragment).add(R.id.frag_content, fragment);
		}
		// Other methods compare currentFragment with feedFragment to tell which page is on screen,
		// so it must be updated on every switch.
		currentFragment = fragment;
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Tab click handler. On the explore tab, a tap while the feed shows opens the explore
	 * fragment; a tap from any other page opens the category list activity. The profile tab opens
	 * the drawer instead of starting a screen.
	 */
	public void switchContent(View v) {
		if (v != null) {
			if (v.getId() == R.id.tab_explore && currentFragment == feedFragment) {
				// The explore page opens first; tapping the tab on it opens the categories.
				selectedTab = 1;
				ExploreV3Fragment explore = new ExploreV3Fragment();
				Bundle args = new Bundle();
				// The current channel id is null when the feed's adapter is not ready, and the
				// explore page receives null in that case.
				Channel current = feedFragment.channelAdapter != null ? feedFragment.channelAdapter.getChannel(feedFragment.currentPosition) : null;
				args.putString("currentChnId", current != null ? current.id : null);
				explore.setArguments(args);
				showContent(explore);
				AnalyticsTracker.trackExploreView();
			} else if (v.getId() == R.id.tab_explore) {
				selectedTab = 1;
				Intent intent = new Intent();
				intent.setClass(this, CategoryChannelListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, 0);
				UserActionLogger.logAppEvent("navi_explore_click");
				AnalyticsTracker.trackExploreView();
			} else if (v.getId() == R.id.tab_profile) {
				selectedTab = 2;
				if (drawerLayout != null) {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
				UserActionLogger.logAppEvent("navi_profile_click");
				AnalyticsTracker.trackMeView();
			}
		}
	}

	@TargetApi(11)
	@Override
	public void onResume() {
		super.onResume();

		// showGuide (or signedOff) is consumed once. fromGuide makes onDestroy skip the service_type 20 start
		// while the home screen hands over to the guide.
		if (app.showGuide || app.signedOff) {
			fromGuide = true;
			app.showGuide = app.signedOff = false;
			Intent intent = new Intent(this, UserGuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			// initFlag is consumed once; channels are refreshed only if the feed is the visible
			// page at that moment.
			if (app.initFlag) {
				app.initFlag = false;

				if (feedFragment != null && feedFragment == currentFragment) {
					ChannelManager.getInstance().refresh();
				}

			}

			// The channel is handed over only while the feed is current. Otherwise it stays
			// pending for a later resume, such as after back from explore.
			if (pendingChannelId != null && currentFragment == feedFragment && feedFragment != null) {
				feedFragment.pendingChannelId = pendingChannelId;
				if (fromTag) {
					feedFragment.actionSource = AnalyticsTracker.channelTagName;
					fromTag = false;
				}
				pendingChannelId = null;
			}

			// On return from the home key, startup runs again when more than 300000 ms (5 minutes)
			// have passed since "last_put_backend". For example, a gap of 360000 ms triggers it. A
			// stored 0 means no time was recorded, and nothing runs.
			if (homeKeyPressed) {
				long current = System.currentTimeMillis();
				long lastPutTime = PreferenceUtils.getLong("last_put_backend");
				if (lastPutTime > 0 && current - lastPutTime > 5 * 60 * 1000) {
					AppStartup.start();
				}
			}
			homeKeyPressed = false;

			// A new receiver is created and registered on every resume; onPause unregisters it.
			instance = this;
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (NavibarHomeActivity.instance != null) {
						UpgradeManager.getInstance();
						NavibarHomeActivity activity = NavibarHomeActivity.instance;
						UpgradeManager.getInstance().showUpdateDialog(activity);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalrelia.yidian.client_update");
			registerReceiver(updateReceiver, filter);


			// A user with no channels at all triggers a channel sync.
			if (SessionManager.getInstance().getCurrentUserData().getChannels().size() == 0) {
				ChannelManager.getInstance().requestSync();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The reference is cleared only if it still points to this instance, so a different home
		// instance that resumed later keeps its reference.
		if (instance == this) {
			instance = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That happens when the last onResume took the guide branch and registered
		// nothing. The catch lets onPause finish.
		try {
			if (updateReceiver != null) {
				unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Only SET_TO_CHANNEL intents are handled. The stored channel is applied by the onResume
		// that follows.
		if (action != null && action.equals("com.yidian.action.SET_TO_CHANNEL")) {
			pendingChannelId = intent.getStringExtra("channel_id");
			boolean renew = intent.getBooleanExtra("is_channel_changed", false);
			fromTag = intent.getBooleanExtra("is_from_tag", false);
			if (renew) {
				ChannelManager.getInstance().notifyListeners();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null) {
			final boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
			if (drawerOpen) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				return;
			}
		}
		// Back from the explore page returns to the channel feed.
		if (feedFragment != null && currentFragment != feedFragment) {
			showContent(feedFragment);
			return;
		}
		// if there is a visible coach mark in current list, give up here and exit this onBackPressed
		if (feedFragment != null) {
			NaviChannelFragment fragment = feedFragment;
			// Fetches the page at the feed's current position, so that page's coach mark can
			// consume the back press.
			fragment.newsFragment = (NewsListFragment) fragment.channelAdapter.getChannelFragment(fragment.currentPosition);
			if (fragment.newsFragment != null && fragment.newsFragment.dismissCoachIfShowing()) {
				return;
			}
		}

		// A first press, or one more than 10000 ms after the last recorded press, only shows the
		// exit toast and records the time. For example, presses at t and t+3000 exit, while a
		// press at t+12000 shows the toast again.
		long curBackTime = System.currentTimeMillis();
		if (lastBackTime == 0 || curBackTime - lastBackTime > 10000) {
			lastBackTime = curBackTime;
			ToastUtil.showToast(R.string.exit_confirm, false);
			return;
		}
		HipuApplication.getInstance();

		//track app stop
		Date d = new Date();
		long sessionDuration = 0;
		// Below API 14 the session length is the current time minus sessionCount, which holds a
		// timestamp. Otherwise totalUsageTime is taken as it stands and reset to 0. Both branches
		// store the current time in sessionCount.
		if (Build.VERSION.SDK_INT < 14) {
			HipuApplication.getInstance().totalUsageTime = d.getTime() - HipuApplication.getInstance().sessionCount;
			sessionDuration = HipuApplication.getInstance().totalUsageTime;
			HipuApplication.getInstance().sessionCount = d.getTime();
		} else {
			sessionDuration = HipuApplication.getInstance().totalUsageTime;
			HipuApplication.getInstance().totalUsageTime = 0;
			HipuApplication.getInstance().sessionCount = d.getTime();
		}
		AppCloseLogger.logCloseApp(sessionDuration);
		UserActionLogger.logEventWithSource("stopApp", "backKey");

		// super.onBackPressed finishes the activity, and the cleanup below still runs afterwards.
		super.onBackPressed();
		FtueManager.getInstance().firstLaunchFlag = false;
		new ClearCacheTask().execute();
		AnalyticsTracker.trackExitApp();
		// To clear out any memory cached states on the current view
		releaseCurrentTab();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Service type 20 starts only when its feature flag is on and the screen is not closing
		// for the user guide; type 30 starts on every destroy.
		if (!fromGuide && FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.START_SERVICE_ON_DESTROY, false)) {
			Intent intent = new Intent(this, HipuService.class);
			intent.putExtra("service_type", 20);
			startService(intent);
		}

		Intent intent = new Intent(this, HipuService.class);
		intent.putExtra("service_type", 30);
		this.startService(intent);


		FtueManager.getInstance().setFirstLaunch(false);

		HipuApplication.getInstance();
		HipuApplication.resetSession();

		HipuApplication.getInstance().onHomeDestroyed();
	}

	// Detach any cached views so they can be GC'ed
	public final void releaseCurrentTab() {
		// Only the list of the page at the current position is cleared; other cached pages are
		// left as they are.
		if (feedFragment != null) {
			NaviChannelFragment fragment = feedFragment;
			fragment.newsFragment = (NewsListFragment) fragment.channelAdapter.getChannelFragment(fragment.currentPosition);
			if (fragment.newsFragment != null) {
				fragment.newsFragment.clearList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// A row's item comes from its view tag keyed by R.string.sidebar_about. Rows without that
		// tag are ignored and the drawer stays as it is.
		SidebarAdapter.SidebarItem item = (SidebarAdapter.SidebarItem) view.getTag(R.string.sidebar_about);
		if (item == null) {
			return;
		}
		boolean closeDrawer = true;
		Intent intent = null;
		switch (item.id) {
			case SidebarAdapter.ItemId.dailyDigest:
				intent = new Intent(this, ParticleDigestActivity.class);
				intent.putExtra("action_source", EventReporter.ActionSource.ME_DIGEST);
				break;
			case SidebarAdapter.ItemId.channelManagement:
				intent = new Intent(this, ChannelListActivity.class);
				intent.putExtra("enable_edit", true);
				intent.putExtra("actionSrc", EventReporter.ActionSource.SIDEBAR);
				break;
			case SidebarAdapter.ItemId.favorite:
				intent = new Intent(this, FavoriteSearchActivity.class);
				break;
			case SidebarAdapter.ItemId.theme:
				// In night mode the theme screen is refused with a toast, and the early return
				// leaves the drawer open.
				if (HipuApplication.getInstance().nightMode) {
					ToastUtil.showToast(R.string.night_mode_tip, true);
					return;
				}
				// Request code 102 is matched in onActivityResult, where result code 100 restarts
				// this screen.
				startActivityForResult(new Intent(this, ThemeActivity.class), 102);
				closeDrawer = true;
				break;
			case SidebarAdapter.ItemId.offline:
				intent = new Intent(this, OfflineDownloadActivity.class);
				break;
			case SidebarAdapter.ItemId.history:
				intent = new Intent(this, ReadingHistoryActivity.class);
				break;
			case SidebarAdapter.ItemId.feedback:
				// Opening feedback also resets the message badge.
				FeedbackMessageActivity.start(this);
				MessagePoller.getInstance();
				MessagePoller.resetBadge();
				break;
			case SidebarAdapter.ItemId.about:
				intent = new Intent(this, AboutActivity.class);
				break;
			case SidebarAdapter.ItemId.settings:
				intent = new Intent(this, SettingsActivity.class);
				break;
			case SidebarAdapter.ItemId.notification:
			case SidebarAdapter.ItemId.image:
			case SidebarAdapter.ItemId.nightMode:
				// Toggle rows keep the drawer open
				closeDrawer = false;
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		if (drawerLayout != null) {
			if (closeDrawer) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	}

	@Override
	public final void onSettingChanged(SidebarAdapter.SidebarItem item, boolean enable) {
		switch (item.id) {
			// Turning the row off removes the location channel if one exists. Turning it on, or
			// turning it off while no location channel exists, adds the current location.
			case SidebarAdapter.ItemId.local:
				// Add the current location to the channel list, or remove it from the channel list.
				HipuApplication app = HipuApplication.getInstance();
				Channel localChannel = SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel();
				if (localChannel != null && !enable) {
					ChannelManager.getInstance().removeChannels(app.pushCallback, localChannel);
				} else {
					ChannelManager.getInstance().addCurrentLocation("settings", app.pushCallback);
					AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.settingsPageName, null, -1);
				}
				break;

			case SidebarAdapter.ItemId.nightMode:
				HipuApplication.getInstance().nightMode = enable;
				PreferenceUtils.putBoolean("enable_night", HipuApplication.getInstance().nightMode);
				AnalyticsTracker.trackNightMode(enable);
				// Night mode is saved and the activity recreated at once, so the theme and the
				// divider are set again in onCreate.
				recreate();
				break;
			case SidebarAdapter.ItemId.image:
				// imageSetting stores 1 for on and 0 for off. The change is applied to the visible
				// page when the drawer closes.
				HipuApplication.getInstance().imageSetting = enable ? 1 : 0;
				PreferenceUtils.putBoolean("enable_image", enable);
				AnalyticsTracker.trackLoadImage(enable);
				UserActionLogger.logEventWithField("showImage", "option", String.valueOf(HipuApplication.getInstance().imageSetting));
				imageOptionChanged = true;
				break;
			case SidebarAdapter.ItemId.notification:
				HipuApplication.getInstance().pushEnabled = enable;
				PreferenceUtils.putBoolean("enable_push", HipuApplication.getInstance().pushEnabled);
				UserActionLogger.logEventWithField("enablePush", "on", enable ? "true" : "false");
				AnalyticsTracker.trackNotification(enable);
				String pushToken = PreferenceUtils.getString("push_token_gcm");

				// Sends the saved push token with enable set to 1 or 0, so the push backend
				// matches the toggle.
				BindGcmPushTokenRequest req = new BindGcmPushTokenRequest(pushToken);
				req.setEnable(enable ? 1 : 0);
				req.waitForSession();
				break;
		}
	}

	/**
	 * Users whose userName starts with "HG_" are shown as guests. Other users get their nickname,
	 * plus a round picture when profileUrl is set and is not the default image. The picture is
	 * decoded from the cached file. If the file is missing, an ImageDownloadRequest is created
	 * whose listener reruns this method. An empty or broken decode deletes the file and returns,
	 * leaving the old image in place.
	 */
	final void updateProfileView() {
		final UserAccount user = SessionManager.getInstance().getAccount();
		if (user != null) {
			if (user.userName != null && user.userName.startsWith("HG_")) {
				profileName.setText(R.string.guest);
			} else {
				profileName.setText(user.nickname);
				if (!TextUtils.isEmpty(user.profileUrl) && !user.profileUrl.endsWith("user_default.png")) {
					// Not the default profile picture.
					profileImageUrl = user.profileUrl;
					Bitmap bitmap = null;
					String imageFilePath = FileStorageUtil.getImageFilePath(profileImageUrl, 0);
					File file = new File(imageFilePath);
					try {
						if (file.exists()) {
							bitmap = BitmapFactory.decodeFile(imageFilePath);
						} else {
							new ImageDownloadRequest(user.profileUrl, new Response.Listener() {
								@Override
								public void onResponse(Object result) {
									updateProfileView();
								}
							}, FileStorageUtil.getImageFilePath(profileImageUrl, 0));
						}

						if (bitmap == null) {
							if (file.exists()) {
								file.delete();
							}
							return;
						}
					} catch (Exception e) {
						file.delete();
						return;
					}
					CircleBitmapDrawable circleDrawable = new CircleBitmapDrawable(bitmap);
					profileImage.setImageDrawable(circleDrawable);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 comes from the login screen; the profile is refreshed only when it reports
		// AccountChanged.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("AccountChanged", false)) {
				updateProfileView();
				HipuApplication.getInstance().onAccountChanged();
			}
		} else if (requestCode == 102) {
			// Theme result 100 replaces this screen with a fresh instance.
			if (resultCode == 100) {
				finish();
				startActivity(new Intent(this, NavibarHomeActivity.class));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Guests go to login for result 101, which onActivityResult handles; other users open
		// their profile page.
		if (v.getId() == R.id.btn_login) {
			UserAccount user = SessionManager.getInstance().getAccount();
			userType = user.userId;
			if (!TextUtils.isEmpty(user.userName) && user.userName.startsWith("HG_")) {
				startActivityForResult(new Intent(this, NormalLoginActivity.class), 101);
				UserActionLogger.logEventWithSource("profileLogin", "pageNaviProfile");
			} else {
				startActivity(new Intent(this, ProfilePageActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
			}
		}
	}

	/**
	 * Set in onResume and unregistered in onPause.
	 */
	BroadcastReceiver updateReceiver = null;

	/**
	 * Started from the exit path of onBackPressed. It saves session data and purges old news
	 * records off the main thread.
	 */
	private final class ClearCacheTask extends AsyncTask {
		private void clearCaches() {
			SessionManager.getInstance().save();
			NewsDatabase.purgeOldRecords();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			clearCaches();
			return null;
		}
	}
}
