/*
 * Holds the process-wide application state: user settings loaded from preferences, display-derived
 * sizes, network status, device identifiers and session timing. The constructor publishes the
 * single instance and builds the shared callbacks. onCreate then reads preferences, measures the
 * screen, loads the session account, installs the lifecycle and connectivity hooks and sets the
 * AlarmManager jobs. Activities call the static helpers and the public fields for theming,
 * status-bar padding and card image sizes. Task callbacks write results back into the same fields
 * and preferences, so any of them can change what later calls see.
 */
package com.jalrelia.yidian;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalrelia.yidian.push.GcmRegistrationIntentService;
import com.jalrelia.yidian.ui.offline.OfflineDownloadService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Defaults;
import unnamed.LoginConfig;
import unnamed.LoginTask;
import unnamed.SetMediaSourceTask;
import unnamed.LoginOtherAccountTask;
import unnamed.PendingOperationRequest;
import unnamed.Channel;
import unnamed.PushSchedule;
import unnamed.SessionManager;
import unnamed.UserAccount;
import unnamed.ContactInfo;
import unnamed.PendingOperation;
import unnamed.NewsDatabase;
import unnamed.PushTimeDao;
import unnamed.ReportLogWriter;
import unnamed.EventReporter;
import unnamed.LogEvent;
import unnamed.AnalyticsTracker;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ChannelManager;
import unnamed.HashUtil;
import unnamed.GuestIdentity;
import unnamed.JsonUtil;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.FeatureFlags;
import unnamed.PreferenceUtils;
import unnamed.FileStorageUtil;
import unnamed.TimeFormatUtil;
import unnamed.TabsBottomSupport;
import unnamed.ParticleThemes;

public class HipuApplication extends Application {
	public static CallbackManager callbackManager;
	private static HipuApplication instance;
	/**
	 * Used as the log tag by this class and by the conversion listener.
	 */
	public static final String tag = HipuApplication.class.getSimpleName();
	public String deeplinkPostCode;
	public ParticleThemes.ParticleTheme theme;
	private Tracker analyticsTracker;
	/**
	 * Last network type seen by the connectivity receiver. It starts at 0 and is not set in
	 * onCreate, so the first broadcast cannot trigger the image-setting prompt.
	 */
	public int networkType;
	public int fontSize;
	public boolean tipSwipeBack;
	public boolean internalReportEnabled;
	public boolean testUiEnabled;
	public boolean signedOff;
	public boolean pushEnabled;
	public boolean localEnabled;
	public boolean tipListFeedback;
	public boolean swipeDocEnabled;
	public boolean unusedFlag;
	/**
	 * 1 means images load, 0 means they do not. It is kept as an int, but preferences store it as
	 * the boolean "enable_image".
	 */
	public int imageSetting;
	public volatile String networkInfo;
	public boolean offlineWithImage;
	public boolean offlineAutoDownload;
	public String offlineStartTime;
	public boolean mutePushSound;
	public int loginStatus;
	public boolean initFlag;
	public boolean startupFlag;
	public String serviceProvider;
	public String imei;
	public String clientInfoJson;
	/**
	 * Newest entry first; addRecentKeyword puts items at index 0 and never removes duplicates.
	 */
	public LinkedList<String> recentKeywords;
	public DisplayMetrics displayMetrics;
	public boolean connected;
	public int networkTypeCode;
	/**
	 * The card and bar sizes below use -1 as "not computed yet". Their getters compute them lazily
	 * on that value.
	 */
	private int statusBarHeight;
	private int cardImageHeight;
	private int cardImageWidth;
	private int bigCardHeight;
	private int bigCardWidth;
	public int thumbWidth;
	public int thumbHeight;
	public float imageScale;
	public boolean flagE;
	public boolean flagF;
	public int screenWidth;
	public int screenHeight;
	public int contentHeight;
	public int bottomBarHeight;
	public int notificationWidth;
	public int notificationImageHeight;
	public int feedbackWidth;
	public int feedbackHeight;
	public int widgetImageWidth;
	public int widgetImageHeight;
	public boolean youtubeInstalled;
	public boolean gcmEnabled; //enable gcm or not
	public boolean nightMode; //night mode or not
	public String encodedSource;
	public String encodedMacId;
	private BroadcastReceiver networkReceiver;
	private boolean loginPromptShown;
	public boolean sessionFlag;
	private long foregroundDuration;
	public long sessionCount;
	private long resumeTime;
	public long totalUsageTime;
	private String imeiCache;
	private String macCache;
	private String rawImei;
	public String imeiHash;
	public String deviceKey;
	public boolean dataSent;
	private boolean pendingEventsSent;
	boolean inForeground;
	boolean offlineLogScheduled;
	public TaskListener eventCallback;
	public ChannelManager.ChannelOpCallback pushCallback;
	boolean highEndCached;
	boolean highEndChecked;
	TaskListener mediaSourceCallback;
	public String mediaSource;
	public String analyticsUserId;
	public String extraId;
	public ContactInfo contactInfo = null;
	// set when the first-start guide must be shown before the home screen
	public boolean showGuide = false;
	// read by the base activities on resume: when set, they close themselves
	public boolean exitRequested = false;

	/**
	 * Every field gets its default here, before onCreate has a Context to read preferences. The
	 * last step publishes the instance, so getInstance returns null until the framework has built
	 * the application.
	 */
	public HipuApplication() {
		super();
		this.networkType = 0;
		this.fontSize = 1;
		this.tipSwipeBack = false;
		this.internalReportEnabled = false;
		this.testUiEnabled = false;
		this.pushEnabled = true;
		this.localEnabled = true;
		this.tipListFeedback = false;
		this.swipeDocEnabled = true;
		this.unusedFlag = false;
		this.imageSetting = 1;
		this.networkInfo = null;
		this.offlineWithImage = false;
		this.offlineAutoDownload = false;
		this.offlineStartTime="7:30";
		this.mutePushSound = false;
		this.loginStatus = -1;
		this.initFlag = false;
		this.startupFlag = false;
		this.serviceProvider = "unknown";
		this.imei = null;
		this.clientInfoJson = null;
		this.recentKeywords = new LinkedList<String>();
		this.displayMetrics = new DisplayMetrics();
		this.connected = true;
		this.networkTypeCode = 0;
		this.statusBarHeight = -1;
		this.cardImageHeight = -1;
		this.cardImageWidth = -1;
		this.bigCardHeight = -1;
		this.bigCardWidth = -1;
		this.thumbWidth = -1;
		this.thumbHeight = -1;
		this.imageScale = 0.75f;
		this.flagE = false;
		this.flagF = false;
		this.screenWidth = -1;
		this.screenHeight = -1;
		this.contentHeight = -1;
		this.bottomBarHeight = -1;
		this.notificationWidth = -1;
		this.notificationImageHeight = -1;
		this.feedbackWidth = -1;
		this.feedbackHeight = -1;
		this.widgetImageWidth = -1;
		this.widgetImageHeight = -1;
		this.youtubeInstalled = true;
		this.gcmEnabled = true;
		this.nightMode = false;
		this.encodedSource = null;
		// Runs on every connectivity change once registerNetworkReceiver is called. It refreshes
		// the connected flag, carrier name and type, then retries stored pending operations.
		this.networkReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(final Context context, final Intent intent) {
				intent.getAction();
				HipuApplication.this.connected = NetworkUtil.isNetworkAvailable();
				if (!HipuApplication.this.connected) {
					// Any previous type code and network info stay as they were while offline.
					HipuApplication.this.serviceProvider = "Unknown";
				}
				else {
					final int type = NetworkUtil.getNetworkType();
					HipuApplication.this.networkTypeCode = type;
					// Asks the top UI to offer the image setting when the type moves from 1 or 9
					// to any other while images are on. For example, type 1 followed by a mobile
					// type shows it, but 1 followed by 9 does not.
					if (((HipuApplication.this.networkType == 1 || HipuApplication.this.networkType == 9)&& type!=1 && type!=9 &&HipuApplication.this.imageSetting == 1)) {
						final Intent intent2 = new Intent("com.jalrelia.yidian.show_in_top_ui");
						intent2.putExtra("action_type", "show_image_setting");
						HipuApplication.this.getApplicationContext().sendBroadcast(intent2);
					}
					if (type == 1) {
						HipuApplication.this.serviceProvider = "WIFI";
					}
					else {
						HipuApplication.this.updateServiceProvider();
					}
					HipuApplication.this.networkInfo = NetworkUtil.getNetworkName(getInstance().getApplicationContext());
					// Stored only after the comparison above, so the next broadcast compares
					// against this one.
					HipuApplication.this.networkType = type;
					HipuApplication.this.sendPendingEvents();
				}
			}
		};
		this.loginPromptShown = false;
		this.sessionFlag = false;
		this.foregroundDuration = 0L;
		this.sessionCount = 0L;
		this.resumeTime = 0L;
		this.totalUsageTime = 0L;
		this.imeiCache = null;
		this.macCache = null;
		this.rawImei = null;
		this.imeiHash = null;
		this.deviceKey = null;
		this.dataSent = false;
		this.pendingEventsSent = false;
		this.inForeground = false;
		this.offlineLogScheduled = false;
		// Shared completion listener for login, account and pending-operation tasks. Every
		// completion or cancel clears dataSent first.
		this.eventCallback = new TaskListener() {
			@Override
			public final void onTaskDone(final Task task) {
				HipuApplication.this.dataSent = false;
				if (task instanceof LoginTask) {
					final LoginTask loginTask = (LoginTask)task;
					if (loginTask.getResult().isSuccess()) {
						final int code = loginTask.response.code;
						// On a successful response, code 31 drops the session cookie and asks the
						// user to sign in again. Code 0 records the LOGIN feature flag.
						if (code == 31) {
							SessionManager.getInstance().setCookie(null);
							HipuApplication.this.loginPromptShown = true;
							HipuApplication.this.sendLoginAgainBroadcast();
						}
						if (code == 0) {
							FeatureFlags.setFlag(FeatureFlags.FeatureFlag.LOGIN);
						}
					}
				}
				else if (task instanceof LoginOtherAccountTask) {
					final LoginOtherAccountTask loginOtherAccountTask = (LoginOtherAccountTask)task;
					if (loginOtherAccountTask.getResult().isSuccess()) {
						if (loginOtherAccountTask.response.success) {
							final UserAccount user = loginOtherAccountTask.user;
							if (user != null) {
								SessionManager.getInstance().setAccount(user);
							}
						}
						else if (HipuApplication.this.connected) {
							HipuApplication.this.sendLoginAgainBroadcast();
						}
					}
				}
				else if (task instanceof PendingOperationRequest) {
					// Clearing the guard lets the next connectivity change start another batch in
					// sendPendingEvents. Failed rows stay in the database with a higher retry
					// count.
					HipuApplication.this.pendingEventsSent = false;
					final PendingOperationRequest pendingOperationRequest = (PendingOperationRequest)task;
					if (pendingOperationRequest.getResult().isSuccess()) {
						NewsDatabase.deletePendingOperation(pendingOperationRequest.operation.id);
					}
					else {
						NewsDatabase.bumpRetryCount(pendingOperationRequest.operation.id);
					}
				}
			}

			@Override
			public final void onCancel() {
				HipuApplication.this.dataSent = false;
			}
		};
		// Keeps the "enable_local" preference and field in step with channel operations. Only
		// result code 0 changes them: the Channel variant turns local on and the String variant
		// turns it off.
		this.pushCallback = new ChannelManager.ChannelOpCallback() {
			@Override
			public final void onResult(final int code, final Channel... channels) {
				if (code == 0) {
					PreferenceUtils.putBoolean("enable_local", true);
					HipuApplication.this.localEnabled = true;
				}
			}

			@Override
			public final void onResult(final int code, final String... values) {
				if (code == 0) {
					PreferenceUtils.putBoolean("enable_local", false);
					HipuApplication.this.localEnabled = false;
				}
			}
		};
		this.highEndCached = false;
		this.highEndChecked = false;
		// The media source counts as sent only when both the request and the server response
		// succeed. Otherwise the flag stays unset.
		this.mediaSourceCallback = new TaskListener() {
			@Override
			public final void onTaskDone(final Task task) {
				final SetMediaSourceTask setMediaSourceTask = (SetMediaSourceTask)task;
				if (setMediaSourceTask.getResult().isSuccess() && setMediaSourceTask.response.success) {
					markMediaSourceSent();
				}
			}

			@Override
			public final void onCancel() {
			}
		};
		this.mediaSource = null;
		this.analyticsUserId = null;
		this.extraId = null;
		HipuApplication.instance = this;
	}

	public static HipuApplication getInstance() {
		return HipuApplication.instance;
	}

	/**
	 * Starts HipuService with service type 40 and "create_now" set. The meaning of these values
	 * lives in the service.
	 */
	public static void startHipuService(final Context context) {
		final Intent intent = new Intent(context, HipuService.class);
		intent.putExtra("service_type", 40);
		intent.putExtra("create_now", true);
		context.startService(intent);
	}

	@Override
	@TargetApi(14)
	public void onCreate() {
		super.onCreate();
		// Preferences override the constructor defaults from here on. PreferenceUtils and
		// getSharedPreferences below both need the Context that exists only after super.onCreate.
		tipSwipeBack = PreferenceUtils.getBoolean("tip_swipeback", false);
		fontSize = PreferenceUtils.getInt("font_size");
		internalReportEnabled = PreferenceUtils.getBoolean("enableInternalReport", false);
		testUiEnabled = PreferenceUtils.getBoolean("enableTestUI", false);
		offlineWithImage = PreferenceUtils.getBoolean("offline_with_image2", true);
		offlineAutoDownload = PreferenceUtils.getBoolean("offline_auto_download", false);
		// An empty stored time falls back to the same "7:30" as the constructor.
		offlineStartTime = PreferenceUtils.getString("offline_start_time");
		if (TextUtils.isEmpty(offlineStartTime)) {
			offlineStartTime = "7:30";
		}
		pushEnabled = PreferenceUtils.getBoolean("enable_push", true);
		// The guide is shown until "login_finished" has been stored as true.
		showGuide = !PreferenceUtils.getBoolean("login_finished", false);
		final SharedPreferences sharedPreferences = instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Migrates the old integer "loading_image" setting once. Any nonzero value becomes true,
		// and later launches read "enable_image" instead. With neither, the default (1, images on) stays.
		if (!sharedPreferences.contains("enable_image")) {
			imageSetting = sharedPreferences.getInt("loading_image", imageSetting);
			PreferenceUtils.putBoolean("enable_image", imageSetting != 0);
		}
		else {
			imageSetting = (PreferenceUtils.getBoolean("enable_image") ? 1:0);
		}
		tipListFeedback = PreferenceUtils.getBoolean("tip_list_feedback",false);

		mutePushSound = PreferenceUtils.getBoolean("mute_push_sound",false);
		swipeDocEnabled = PreferenceUtils.getBoolean("enable_swipe_doc",true);
		// Local is on when the current user data has a location channel. The result is written
		// back so the preference matches the session.
		localEnabled = SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel() != null;
		PreferenceUtils.putBoolean("enable_local", localEnabled);
		youtubeInstalled = isYoutubeInstalled();
		gcmEnabled = true;
		final String themeLabel = PreferenceUtils.getString("theme");
		// An unknown or absent label leaves theme null, which falls back to the default color
		// theme.
		if (themeLabel != null) {
			theme = ParticleThemes.ParticleTheme.fromLabel(themeLabel);
		}
		if (theme == null) {
			theme = Defaults.defaultColor;
		}
		nightMode = PreferenceUtils.getBoolean("enable_night");
		deeplinkPostCode = PreferenceUtils.getString("deeplink_post_code");
		FileStorageUtil.initDirs();

		connected = NetworkUtil.isNetworkAvailable();
		networkTypeCode = NetworkUtil.getNetworkType();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		new StringBuilder("-- display density=").append(displayMetrics.scaledDensity);
		final Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			final Point point = new Point();
			defaultDisplay.getSize(point);
			this.screenWidth = point.x;
			this.screenHeight = point.y;
		}
		else {
			this.screenWidth = defaultDisplay.getWidth();
			this.screenHeight = defaultDisplay.getHeight();
		}
		this.notificationWidth = this.screenWidth - getResources().getDimensionPixelOffset(R.dimen.notification_padding) * 2;
		this.notificationImageHeight = getResources().getDimensionPixelOffset(R.dimen.notification_large_image_height);
		this.widgetImageHeight = getResources().getDimensionPixelOffset(R.dimen.widget_large_image_height) / 2;
		this.widgetImageWidth = getResources().getDimensionPixelOffset(R.dimen.widget_large_image_width) / 2;
		this.feedbackWidth = getResources().getDimensionPixelOffset(R.dimen.instant_feedback_width);
		this.feedbackHeight = getResources().getDimensionPixelOffset(R.dimen.instant_feedback_height);
		// Example: a 1920 px screen with a 168 px bottom_bar_size, a 75 px status bar and density
		// 3 (bottom bar 150 px) gives 1920 - 168 - 75 - 150 - 20 = 1507.
		this.contentHeight = this.screenHeight-getResources().getDimensionPixelSize(R.dimen.bottom_bar_size);
		this.contentHeight -= this.getStatusBarHeight();
		this.bottomBarHeight = (int)(50.0f * getResources().getDisplayMetrics().density);
		this.contentHeight -= this.bottomBarHeight;
		this.contentHeight -= 20;

		// Runs after screenWidth and screenHeight are set, since computeBigCardSizes reads them.
		this.computeCardSizes();
		this.computeBigCardSizes();

		// The session is loaded before the account is set and before the analytics init and
		// scheduling below read the account.
		SessionManager.getInstance().load();
		SessionManager.getInstance().setAccount(UserAccount.loadAccount());
		// The counter is seeded with the creation time in milliseconds. Each 20-minute block of
		// foreground time adds one to it.
		sessionCount = new Date().getTime();
		if(Build.VERSION.SDK_INT >= 14){
			this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				}
				@Override
				public void onActivityDestroyed(Activity activity) {

				}
				@Override
				public void onActivityPaused(Activity activity) {
					// foregroundDuration sums the time between each resume and the next pause
					// across all activities. Once it passes 1,200,000 ms (20 minutes), a
					// "new_session" event is written and the sum starts again.
					final long now = new Date().getTime();
					final long elapsed = Math.abs(now - HipuApplication.this.resumeTime);
					HipuApplication.this.foregroundDuration += elapsed;
					HipuApplication.this.totalUsageTime += elapsed;
					if (HipuApplication.this.foregroundDuration > 1200000L) {
						HipuApplication.this.sessionCount ++;
						HipuApplication.this.foregroundDuration = 0L;
						final LogEvent logEvent = new LogEvent();
						logEvent.putParam("duration", "1200000");
						logEvent.setSubType("new_session");
						ReportLogWriter.write(logEvent.toString());
					}
					HipuApplication.this.inForeground = false;
				}
				@Override
				public void onActivityResumed(Activity activity) {
					final Date date = new Date();
					HipuApplication.this.resumeTime = date.getTime();
					HipuApplication.this.inForeground = true;
					// The offline-log alarm is set at most once per process.
					// scheduleOfflineLogAlarm sets the flag that blocks later calls.
					if (!HipuApplication.this.offlineLogScheduled) {
						HipuApplication.this.scheduleOfflineLogAlarm();
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState){

				}
				@Override
				public void onActivityStarted(Activity activity){

				}@Override
				public void onActivityStopped(Activity activity){

				}

			});
		}
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		HipuApplication.callbackManager = CallbackManager.Factory.create();
		final UserAccount account = SessionManager.getInstance().getAccount();
		String analyticsUserId = null;
		// A user id is passed to analytics only for a stored account with a positive id. Otherwise
		// analytics starts with null.
		if (account != null && account.userId > 0) {
			analyticsUserId = Integer.toString(account.userId);
		}
		AnalyticsTracker.init(this, HipuApplication.this.getResources().getString(R.string.amplitude_api_key), analyticsUserId, LogEvent.getDistributionChannel());
		AnalyticsTracker.trackYoutubeInstall(youtubeInstalled);
		this.scheduleBackgroundTasks();
		if (this.gcmEnabled) {
			this.startPushAlarms();
		}
	}

	/**
	 * Registers the network receiver and checks for GCM, and schedules the offline auto-download
	 * and the repeating service alarm for signed-in users. It expects SessionManager to already
	 * hold an account, because it reads userId without a null check.
	 */
	public final void scheduleBackgroundTasks() {
		this.registerNetworkReceiver();
		this.checkPlayServices();
		if (this.offlineAutoDownload) {
			final Intent intent = new Intent(this, OfflineDownloadService.class);
			intent.putExtra("autoDownload", true);
			final PendingIntent service = PendingIntent.getService(this, 0, intent, 0);
			final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			// Cancels an earlier alarm with the same intent before setting a new one, so changing
			// the start time does not leave two alarms.
			alarmManager.cancel(service);
			String startTime = this.offlineStartTime;
			if (TextUtils.isEmpty(startTime)) {
				startTime = "7:30";
			}
			final int hour = TimeFormatUtil.parseHour(startTime);
			final int minute = TimeFormatUtil.parseMinute(startTime);
			final Calendar calendar = Calendar.getInstance();
			final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			final int currentMinute = calendar.get(Calendar.MINUTE);
			// the next start time today, or tomorrow if it has already passed
			final int targetHour = (currentHour <= hour && (hour != currentHour || currentMinute <= minute)) ? hour : hour + 24;
			// The delay is whole minutes until the target time. Example: a start of 7:30 at 9:15
			// gives target hour 31 and (22 * 60 + 15) minutes = 22 h 15 min; at 6:40 it gives 50
			// minutes. The alarm then repeats every 24 hours on the elapsed-time clock.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					((targetHour - currentHour) * 60 + minute - currentMinute) * 60 * 1000
					+ SystemClock.elapsedRealtime(), 86400000L, service);
		}
		this.updateServiceProvider();
		final UserAccount account = SessionManager.getInstance().getAccount();
		// The install time is written only while the stored value is 0, so it keeps the first
		// launch time.
		if (PreferenceUtils.getLong("appInstallTime") == 0L) {
			PreferenceUtils.putLong("appInstallTime", System.currentTimeMillis());
		}
		if (account.userId > 0) {
			final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(this, HipuService.class);
			intent.putExtra("service_type", 90);
			final PendingIntent service = PendingIntent.getService(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// First run 10 minutes from now, then every 30 minutes. Request code 101 with
			// FLAG_UPDATE_CURRENT replaces rather than stacks earlier alarms.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000L, 1800000L, service);
		}
	}

	public static boolean isLoggedIn() {
		return SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel() != null;
	}

	public static boolean isDebugBuild() {
		return false;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		SessionManager.getInstance().getAccount().saveAccount();
		this.unregisterReceiver(this.networkReceiver);
		NewsDatabase.closeDatabases();
		GuestIdentity.clearGuestName();
	}

	public final String getNetworkName() {
		return (this.serviceProvider != null) ? this.serviceProvider : "Unknown";
	}

	private void updateServiceProvider() {
		this.serviceProvider = "Unknown";
		if (NetworkUtil.getNetworkType() == 1) {
			this.serviceProvider = "WIFI";
		}
		else {
			final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				this.serviceProvider = telephonyManager.getNetworkOperatorName();
			}
		}
	}

	public final void sendLoginAgainBroadcast() {
		final Intent intent = new Intent();
		intent.setAction("com.jalrelia.yidian.show_in_top_ui");
		intent.putExtra("action_type", "login_again");
		// Records which user id was active when the prompt was sent.
		this.loginStatus = SessionManager.getInstance().getAccount().userId;
		this.getApplicationContext().sendBroadcast(intent);
	}

	public static void flushEvents() {
		ReportLogWriter.flush();
	}

	/**
	 * Caches the push token, but refetches it on each call while the cached value is null or
	 * empty.
	 */
	public final String getImei() {
		if (TextUtils.isEmpty(this.imeiCache)) {
			this.imeiCache = GuestIdentity.getPushToken();
		}
		return this.imeiCache;
	}

	/**
	 * Schedules the sync alarm, then one daily alarm per stored push time. An empty list schedules
	 * only the sync alarm.
	 */
	private void startPushAlarms() {
		this.scheduleSyncAlarm();
		List<PushSchedule> allPushTimes = PushTimeDao.getAllPushTimes();
		if (allPushTimes.size() > 0) {
			for (final PushSchedule pushSchedule : allPushTimes) {
				this.schedulePushAlarm(pushSchedule);
			}
		}
	}

	public final void scheduleSyncAlarm() {
		// FLAG_NO_CREATE returns null unless a matching PendingIntent exists. Intent matching
		// ignores extras, so an alarm already set with request code 100 stops it being set again.
		if (this.gcmEnabled && PendingIntent.getService(this, 100, new Intent(this, HipuService.class), PendingIntent.FLAG_NO_CREATE) == null) {
			final UserAccount account = SessionManager.getInstance().getAccount();
			if (account.userId > 0) {
				final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
				final Intent intent = new Intent(this, HipuService.class);
				intent.putExtra("service_type", 100);
				final PendingIntent service = PendingIntent.getService(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				final Random random = new Random();
				// Seeding with the user id gives each user a fixed offset of under 5 minutes
				// (300,000 ms), spreading the first run of users who start at the same time. The
				// alarm then repeats every 6 hours.
				random.setSeed(account.userId);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, random.nextInt(300000) + System.currentTimeMillis(), 21600000L, service);
			}
		}
	}

	public final void schedulePushAlarm(final PushSchedule pushSchedule) {
		if (SessionManager.getInstance().getAccount().userId > 0) {
			// The type's hash is the request code, so each push type has its own alarm, and
			// scheduling a type again updates its existing alarm.
			final int hashCode = pushSchedule.type.hashCode();
			final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(this, HipuService.class);
			intent.putExtra("service_type", 110);
			intent.putExtra("push_type", pushSchedule.type);
			final PendingIntent service = PendingIntent.getService(this, hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final long prefetchTimeMillis = pushSchedule.prefetchTimeMillis;
			// A prefetch time of 0 or less schedules nothing. A positive time is an absolute
			// wall-clock start that repeats every 24 hours.
			if (prefetchTimeMillis > 0L) {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, prefetchTimeMillis, 24L * (3600L * 1000L), service);
			}
		}
	}

	public final String getMacAddress() {
		if (this.macCache == null) {
			this.macCache = GuestIdentity.getMacAddress();
		}
		return this.macCache;
	}

	/**
	 * Hashes the device id once and caches both the raw id and the MD5 hex string.
	 */
	public final String getDeviceIdHash() {
		if (this.imeiHash == null) {
			if (this.rawImei == null) {
				this.rawImei = GuestIdentity.getDeviceId();
			}
			this.imeiHash = HashUtil.md5Hex(this.rawImei);
		}
		return this.imeiHash;
	}

	@TargetApi(13)
	public final String getClientInfo() {
		// The JSON is built once and reused, so later changes to serviceProvider or the screen
		// size are not reflected. If building fails, null is returned and the next call tries
		// again.
		if (this.clientInfoJson == null) {
			try {
				final JSONObject root = new JSONObject();
				final JSONObject clientInfo = new JSONObject();
				final JSONObject deviceInfo = new JSONObject();
				deviceInfo.put("model", Build.MODEL);
				deviceInfo.put("device", Build.DEVICE);
				deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
				deviceInfo.put("screenWidth", this.screenWidth);
				deviceInfo.put("screenHeight", this.screenHeight);
				final JSONObject userInfo = new JSONObject();
				userInfo.put("imei", this.getDeviceIdHash());
				userInfo.put("mac", this.getMacAddress());
				userInfo.put("language", Locale.getDefault().getLanguage());
				userInfo.put("country", Locale.getDefault().getCountry());
				userInfo.put("serviceProvider", this.serviceProvider);
				clientInfo.put("deviceInfo", deviceInfo);
				clientInfo.put("userInfo", userInfo);
				root.put("clientInfo", clientInfo);
				this.clientInfoJson = root.toString();
			}
			catch (JSONException ex) {
				new StringBuilder("Generate client info error. Error:").append(ex.getLocalizedMessage());
			}
		}
		return this.clientInfoJson;
	}

	private void computeCardSizes() {
		// Square image at imageScale of the card_image_size dimension. Example: 120 px becomes 90
		// x 90.
		this.cardImageWidth = (int)(this.getResources().getDimensionPixelOffset(R.dimen.card_image_size) * this.imageScale);
		this.cardImageHeight = this.cardImageWidth;
		new StringBuilder("newslist w=").append(this.cardImageWidth).append(" h=").append(this.cardImageHeight);
	}

	/**
	 * The width comes from the shorter screen side, so portrait and landscape give the same size.
	 * Example: 1080 px minus two 16 px paddings gives 1048 x 492 (1048 * 0.47), with a thumbnail
	 * of 786 x 369 at scale 0.75.
	 */
	public final void computeBigCardSizes() {
		final float dimension = this.getResources().getDimension(R.dimen.particle_news_card_img_padding);
		final float dimension2 = this.getResources().getDimension(R.dimen.particle_news_card_img_padding);
		int screenWidth;
		if (this.screenHeight < this.screenWidth) {
			screenWidth = this.screenHeight;
		}
		else {
			screenWidth = this.screenWidth;
		}
		this.bigCardWidth = (int)(screenWidth - dimension - dimension2);
		this.bigCardHeight = (int)(this.bigCardWidth * 0.47);
		this.thumbWidth = (int)(this.bigCardWidth * this.imageScale);
		this.thumbHeight = (int)(this.bigCardHeight * this.imageScale);
		new StringBuilder("newslist big w=").append(this.bigCardWidth).append(" h=").append(this.bigCardHeight);
	}

	/**
	 * Removes only the first entry that ends with the text. It returns straight after the removal,
	 * so the iterator is not used on the changed list. An empty or null argument does nothing.
	 */
	public final void removeRecentKeyword(final String s) {
		int index = 0;
		if (!TextUtils.isEmpty(s)) {
			for (final String keyword : this.recentKeywords) {
				if (!TextUtils.isEmpty(keyword) && keyword.endsWith(s)) {
					this.recentKeywords.remove(index);
					return;
				}
				++index;
			}
		}
	}

	/**
	 * Exact match only; empty entries never match.
	 */
	public final boolean containsRecentKeyword(final String anObject) {
		for (final String keyword : this.recentKeywords) {
			if (!TextUtils.isEmpty(keyword) && keyword.equals(anObject)) {
				return true;
			}
		}
		return false;
	}

	public final void addRecentKeyword(final String s) {
		this.recentKeywords.add(0, s);
	}

	public final void runOnMainThread(final Runnable runnable) {
		// Always posts, even from the main thread, so the runnable runs later rather than inline.
		new Handler(this.getMainLooper()).post(runnable);
	}

	public final void registerNetworkReceiver() {
		this.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	public final void checkPlayServices() {
		// With GCM turned off in the login config, neither the report nor the registration below
		// happens.
		if (!LoginConfig.enableGcm) {
			return;
		}
		final int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The availability code is reported once per install; the "checkPlayService" preference
		// blocks later reports.
		if (!PreferenceUtils.getBoolean("checkPlayService")) {
			final JSONObject jsonObject = new JSONObject();
			JsonUtil.putInt(jsonObject, "code", googlePlayServicesAvailable);
			EventReporter.reportEvent(EventReporter.EventName.checkPlayService, jsonObject);
			PreferenceUtils.putBoolean("checkPlayService", true);
		}
		boolean available = true;
		// Any result other than 0 skips registration. The log message depends on whether the user
		// can fix the error.
		if (googlePlayServicesAvailable != 0) {
			available = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesAvailable)) {
				Logger.log(HipuApplication.tag, "This device can be updated to support gcm");
			}
			else {
				Logger.log(HipuApplication.tag, "This device is not supported by gcm");
			}
		}
		if (available) {
			startService(new Intent(this, GcmRegistrationIntentService.class));
		}
	}

	private boolean isYoutubeInstalled() {
		final PackageManager packageManager = this.getPackageManager();
		boolean packageInfo;
		try {
			packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
			packageInfo = true;
		}
		catch (PackageManager.NameNotFoundException ex) {
			packageInfo = false;
		}
		return packageInfo;
	}

	/**
	 * Replays stored pending operations on the main thread. The pendingEventsSent guard is set
	 * before the requests are queued, so a second call has no effect until eventCallback clears
	 * the guard.
	 */
	public final void sendPendingEvents() {
		this.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				if (FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.PENDING_OPERATIONS, true) && !HipuApplication.this.pendingEventsSent) {
					HipuApplication.this.pendingEventsSent = true;
					FeatureFlags.setFlag(FeatureFlags.FeatureFlag.PENDING_OPERATIONS);
					final ArrayList<PendingOperation> pendingOperations = NewsDatabase.loadPendingOperations();
					if (pendingOperations.size() > 0) {
						for (final PendingOperation pendingOperation : pendingOperations) {
							// Each operation gets its own request, and eventCallback deletes the
							// row or increments its retry count.
							new PendingOperationRequest(pendingOperation, HipuApplication.this.eventCallback, (byte) 0).waitForSession();
						}
					}
				}
			}
		});
	}

	public final void scheduleOfflineLogAlarm() {
		final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(this, HipuReceiver.class);
		intent.setAction("com.jalrelia.yidian.sendOfflineLog");
		// Request code 0 with the same action replaces any earlier alarm. This one-shot alarm
		// fires 5 minutes (300,000 ms) after it is set.
		final PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000L, broadcast);
		this.offlineLogScheduled = true;
	}

	public final int getStatusBarHeight() {
		// Reads the framework's internal status_bar_height by reflection. Any failure leaves 0,
		// which then falls back to 25 scaled pixels, e.g. 75 px at scaledDensity 3. The result is
		// cached for later calls.
		if (this.statusBarHeight == -1) {
			int height = 0;
			try {
				final Class<?> forName = Class.forName("com.android.internal.R$dimen");
				final Object instance = forName.newInstance();
				height = this.getResources().getDimensionPixelSize(Integer.parseInt(forName.getField("status_bar_height").get(instance).toString()));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				this.statusBarHeight = height;
			}
			try {
				if (this.statusBarHeight == 0) {
					this.statusBarHeight = (int)(this.getResources().getDisplayMetrics().scaledDensity * 25.0f);
				}
			}
			catch (Exception ex2) {}
		}
		return this.statusBarHeight;
	}

	public final int getCardImageHeight() {
		if (this.cardImageHeight == -1) {
			this.computeCardSizes();
		}
		return this.cardImageHeight;
	}

	public final int getCardImageWidth() {
		if (this.cardImageWidth == -1) {
			this.computeCardSizes();
		}
		return this.cardImageWidth;
	}

	public final int getBigCardHeight() {
		if (this.bigCardHeight == -1) {
			this.computeBigCardSizes();
		}
		return this.bigCardHeight;
	}

	public final int getBigCardWidth() {
		if (this.bigCardWidth == -1) {
			this.computeBigCardSizes();
		}
		return this.bigCardWidth;
	}

	// Makes the status bar transparent (MIUI extra flags, else the translucent status flag) and pads the content below it
	public static boolean applyStatusBarStyle(final Activity activity, final boolean skipDarkMode) {
		boolean applied = false;
		// Does nothing, and returns false, when tabs-bottom support is on.
		if (!TabsBottomSupport.isTabsBottomSupported()) {
			final Window window = activity.getWindow();
			final Class<? extends Window> windowClass = window.getClass();
			// Stays 0 only when the MIUI LayoutParams class cannot be found. Once the class loads,
			// the later failures and the skipDarkMode branch all leave it at 1.
			int miuiHandled = 0;
			try {
				final Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				if (!skipDarkMode) {
					miuiHandled = 1;
					final int transparentFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParamsClass);
					final int flags = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass) | transparentFlag;
					windowClass.getMethod("setExtraFlags", int.class, int.class).invoke(window, flags, flags);
					applied = true;
				}
				else {
					applied = false;
				}
				miuiHandled = 1;
			}
			catch (NoSuchMethodException ex) {
				applied = false;
			}
			catch (ClassNotFoundException ex) {
				applied = false;
			}
			catch (NoSuchFieldException ex) {
				ex.printStackTrace();
				applied = false;
			}
			catch (IllegalAccessException ex) {
				ex.printStackTrace();
				applied = false;
			}
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				applied = false;
			}
			catch (InvocationTargetException ex) {
				ex.printStackTrace();
				applied = false;
			}
			// The standard translucent-status flag is used only when the MIUI class is absent and
			// the API level is 19 or higher. MIUI devices whose flags failed get no fallback.
			if (!applied && miuiHandled == 0 && Build.VERSION.SDK_INT >= 19) {
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				applied = true;
			}
			// The status bar now overlaps the window, so the content view is padded down by its
			// height.
			if (applied) {
				final int statusBarHeight = instance.getStatusBarHeight();
				activity.getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, statusBarHeight, 0, 0);
			}
		}
		return applied;
	}

	public static boolean applyStatusBarStyle(final Activity activity) {
		return applyStatusBarStyle(activity, false);
	}

	/**
	 * Night mode overrides the chosen theme. setTheme affects only views inflated after it.
	 */
	public final void applyTheme(final Activity activity) {
		if (this.nightMode) {
			activity.setTheme(ParticleThemes.ParticleTheme.NIGHT.styleRes);
		}
		else {
			activity.setTheme(this.theme.styleRes);

		}

		if (Build.VERSION.SDK_INT >= 21) {
			final Window window = activity.getWindow();
			window.addFlags(Integer.MIN_VALUE);//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
			TypedValue value = new TypedValue();
			// Takes the status bar color from the statusBarBg attribute of the theme just applied,
			// so it follows the night or color theme.
			activity.getTheme().resolveAttribute(R.attr.statusBarBg,value, true);
			window.setStatusBarColor(value.data);
		}
	}

	public final void setThemeMode(final ParticleThemes.ParticleTheme theme) {
		// Null and the current theme are ignored. A change is persisted by label and reported to
		// analytics.
		if (theme != null && theme != this.theme) {
			this.theme = theme;
			PreferenceUtils.putString("theme", this.theme.label);
			AnalyticsTracker.trackTheme(this.theme.label);
		}
	}

	public static int getAccentColor(final Context context) {
		final TypedValue typedValue = new TypedValue();
		// The final argument resolves references, so data holds the color value rather than a
		// resource reference.
		context.getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, true);
		return typedValue.data;
	}

	public static int getResourceIdFromAttr(final Context context, final int attr) {
		final int[] array = { attr };
		final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(array);
		// Gives 0 when the theme does not define the attribute as a resource.
		final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
		obtainStyledAttributes.recycle();
		return resourceId;
	}

	public final boolean isHighEndDevice() {
		// The answer is computed once per process. highEndChecked is set before the check runs.
		if (this.highEndChecked) {
			return this.highEndCached;
		}
		this.highEndChecked = true;
		final int availableProcessors = Runtime.getRuntime().availableProcessors();
		final int maxCpuFreq = readMaxCpuFreq();
		// Either test alone is enough. The frequency file is in kHz, so 1,600,000 means above 1.6
		// GHz. Example: 8 cores gives true; 4 cores at 1,400,000 gives false.
		if (availableProcessors > 4) {
			this.highEndCached = true;
		}
		if (maxCpuFreq > 1600000) {
			this.highEndCached = true;
		}
		return this.highEndCached;
	}

	private static int readMaxCpuFreq() {
		int freq = 0;
		BufferedReader bufferedReader = null;
		// Any failure, such as a missing file, empty content or a non-numeric value, leaves the
		// result 0. A zero never passes the high-end frequency test.
		try {
			bufferedReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			final String maxFreqText = bufferedReader.readLine().trim();
			if (!TextUtils.isEmpty(maxFreqText)) {
				freq = Integer.valueOf(maxFreqText);
			}
		}
		catch (Exception ex) {
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (Exception ex) {
				}
			}
		}
		return freq;
	}

	/**
	 * Synchronized so that concurrent first calls create a single tracker. The user id is attached
	 * only when the tracker is created, for an account with a positive id.
	 */
	public final synchronized Tracker getTracker() {
		if (analyticsTracker == null) {
			analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
			final UserAccount account = SessionManager.getInstance().getAccount();
			if (account != null && account.userId > 0) {
				analyticsTracker.set("&uid", Integer.toString(account.userId));
				new StringBuilder("set gcm userid=").append(account.userId);
			}
		}
		return analyticsTracker;
	}

	public static CallbackManager getCallbackManager() {
		return HipuApplication.callbackManager;
	}

	public final void setMediaSource(final String mediaSource) {
		// A request is sent only for a non-null value that differs from the current one. The field
		// is still overwritten afterwards, including with null.
		if (mediaSource != null && !mediaSource.equals(this.mediaSource)) {
			AnalyticsTracker.trackMediaSource(mediaSource);
			final SetMediaSourceTask setMediaSourceTask = new SetMediaSourceTask(this.mediaSourceCallback, (byte) 0);
			try {
				// The value is URL-encoded as UTF-8, so spaces and symbols from the attribution
				// data arrive intact.
				setMediaSourceTask.request.putParam("msource", URLEncoder.encode(mediaSource, "UTF-8"));
			}
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			setMediaSourceTask.waitForSession();
		}
		this.mediaSource = mediaSource;
	}

	public final void setDeeplinkPostCode(final String deeplinkPostCode) {
		this.deeplinkPostCode = deeplinkPostCode;
		PreferenceUtils.putString("deeplink_post_code", deeplinkPostCode);
	}

	public static void markMediaSourceSent() {
		PreferenceUtils.putBoolean("sent_media_source", true);
	}

	public static boolean shouldShowOnboarding() {
		return PreferenceUtils.getBoolean("show_onboarding", false);
	}

	public static void setShowOnboarding(final boolean show) {
		PreferenceUtils.putBoolean("show_onboarding", show);
	}

	public final void setAnalyticsUserId(final String analyticsUserId) {
		// The field is assigned first, and the same value is then sent to analytics as the
		// campaign id.
		AnalyticsTracker.trackCampaignId(this.analyticsUserId = analyticsUserId);
	}

	public final void setEncodedSource(final String encodedSource) {
		// Stores the URL-encoded form. Null clears the field, and an encoding exception leaves the
		// previous value in place.
		if (encodedSource != null) {
			try {
				this.encodedSource = URLEncoder.encode(encodedSource, "utf-8");
			}
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		else {
			this.encodedSource = encodedSource;
		}
	}

	public final void addActivity(final Activity activity) {
	}

	public static void setInBackground(final boolean inBackground) {
		// Writes the shared instance, so it must be called after the application has been
		// constructed.
		getInstance().inForeground = !inBackground;
	}

	public final void onHomeCreated() {
	}

	public final void onHomeDestroyed() {
	}

	// the session's usage counters start again with the next home screen
	public static void resetSession() {
		getInstance().foregroundDuration = 0L;
		getInstance().totalUsageTime = 0L;
		// a sign-out ends with the home screen
		getInstance().signedOff = false;
	}

	// another account signed in: the home screen reloads the channels on its next resume
	public final void onAccountChanged() {
		initFlag = true;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
