package com.jalrelia.yidian;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.digest.ParticleDigestActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.settings.YdPushActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AccountLoginBase;
import unnamed.AppListUtil;
import unnamed.Channel;
import unnamed.ContentRequest;
import unnamed.DigestPush;
import unnamed.DocumentGroup;
import unnamed.EventReporter;
import unnamed.FeatureFlags;
import unnamed.FileStore;
import unnamed.FileStorageUtil;
import unnamed.GetDigestRequest;
import unnamed.GetPushRequest;
import unnamed.GetPushTimeRequest;
import unnamed.GuestLogin;
import unnamed.ImageDatabase;
import unnamed.ImageLoader;
import unnamed.ImageRequestManager;
import unnamed.JsonUtil;
import unnamed.NetworkUtil;
import unnamed.NewsDatabase;
import unnamed.NewsItem2;
import unnamed.NotificationViews;
import unnamed.PingRequest;
import unnamed.PreferenceUtils;
import unnamed.PushMessage;
import unnamed.PushNewsRequest;
import unnamed.PushSchedule;
import unnamed.PushTimeDao;
import unnamed.ServiceHooks;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

/**
 * Background service that turns each start command into one message on a private HandlerThread.
 * The "service_type" extra picks the message: 10→1002, 20→1003, 40→1004, 50→1005, 70→1006,
 * 100→1007, 110→1008, 90→1010. Other values queue nothing.
 */
public class HipuService extends Service {

    private static final String logTag = HipuService.class.getSimpleName();
    private NotificationManager notificationManager;

    /**
     * Volatile so that threads other than the one running onCreate see the looper and handler once
     * they are assigned.
     */
    private volatile Looper looper;

    volatile MessageHandler messageHandler;
    /**
     * Keys are the decimal string of pushId.hashCode(), and values are when the push was shown.
     * The map is saved to push_history after every showing so duplicates stay suppressed across
     * restarts.
     */
    private HashMap<String, Long> pushHistory;

    /**
     * Every case runs on the single "push service" thread, so queued messages are handled one at a
     * time in order.
     */
    final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                // a push message to show
                case 1002: {
                    // A null payload is treated as a request to stop the service.
                    PushMessage data = (PushMessage) message.obj;

                    if (data != null) {
                        // Only news, channel, url and digest types become notifications, and ping
                        // only calls back to the server. Any other rtype is dropped without a
                        // notification.
                        if ("news".equals(data.rtype) || "channel_booked".equals(data.rtype) || "channel_new".equals(data.rtype)) {
                            showPushNotification(data);
                        } else if ("url".equals(data.rtype)) {
                            showPushNotification(data);
                        } else if ("ping".equals(data.rtype)) {
                            if (!TextUtils.isEmpty(data.rid)) {
                                new PingRequest(data.rid).waitForSession();
                            }
                        } else if ("digest".equals(data.rtype)) {
                            showPushNotification(data);
                        }
                    } else {
                        HipuService.this.stopSelf();
                    }
                    break;
                }

                // create a hidden guest account
                case 1004: {
                    // arg1 == 1 comes from the "create_now" extra and skips the three-day wait
                    // below.
                    final boolean forceCreate = message.arg1 == 1;
                    UserAccount account = SessionManager.getInstance().getAccount();
                    // check to create a hidden account
                    if (account != null && account.userId > 0) {
                        // has a valid account, bail
                        HipuService.this.stopSelf();
                        break;
                    }
                    if (!forceCreate) {
                        long installTime = HipuApplication.getInstance().getSharedPreferences("hipu", Context.MODE_PRIVATE)
                                .getLong("app_first_boot", 0);
                        // Records the first-boot time the first time it is missing. The period
                        // below still uses the value read before this write.
                        if (installTime < 1) {
                            SharedPreferences.Editor editor = HipuApplication.getInstance().getSharedPreferences("hipu", Context.MODE_PRIVATE).edit();
                            editor.putLong("app_first_boot", System.currentTimeMillis());
                            editor.commit();
                        }
                        long period = System.currentTimeMillis() - installTime;
                        // 3 days = 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an
                        // int.
                        if (period < 3 * 24 * 3600 * 1000) {
                            break;
                        }
                    }
                    // accountCreating stops a second guest login from starting while one is in
                    // flight. The callback clears it whatever the result.
                    if (!accountCreating && NetworkUtil.isNetworkAvailable()) {
                        accountCreating = true;
                        GuestLogin login = new GuestLogin(null);
                        login.callback = new AccountLoginBase.Callback() {
                            @Override
                            public void onResult(int retCode) {
                                accountCreating = false;
                                Intent created = new Intent("com.yidian.create_account");
                                if (retCode == 0) {
                                    created.putExtra("success", true);
                                    // After a successful guest login, the stored GCM token is
                                    // cleared before checkPlayServices runs, so the new account
                                    // does not carry the previous token.
                                    PreferenceUtils.putString("push_token_gcm", null);
                                    HipuApplication.getInstance().checkPlayServices();
                                } else if (retCode == -4) {
                                    created.putExtra("success", false);
                                } else {
                                    created.putExtra("success", false);
                                }
                                // Listeners get "com.yidian.create_account" with "success" true
                                // only for retCode 0.
                                sendBroadcast(created);
                            }
                        };
                        login.createGuest(true);
                        getApplicationContext();
                        UserActionLogger.logEventWithSource("createHideAccount", "HipuService");
                    }
                    break;
                }
                // remove old cached web images
                case 1003:
                    ImageDatabase.deleteExpiredImages();
                    FileStorageUtil.clearExpiredFiles();
                    FeatureFlags.setFlag(FeatureFlags.FeatureFlag.IMAGE_CLEANUP);
                    HipuService.this.stopSelf();
                    break;
                // report installed apps and flush pending logs
                case 1006: {
                    long last = PreferenceUtils.getLong("last_report_app_install_time");
                    // 86,400,000 ms = 24 hours, so the installed and running app lists are
                    // reported at most once a day.
                    if (System.currentTimeMillis() - last > 86400000L) {
                        String apps = "installed_app:" + AppListUtil.getInstalledApps() + "; runningApp:" + AppListUtil.getRunningApps();
                        HipuApplication.getInstance();
                        UserActionLogger.logEventWithField("apps_on_device", "apps", apps);
                        PreferenceUtils.putLong("last_report_app_install_time", System.currentTimeMillis());
                    }
                    HipuApplication application = HipuApplication.getInstance();
                    // The offline-log alarm is rescheduled only while the app is in the
                    // foreground. Otherwise the flag is cleared so it reads as unscheduled.
                    if (application.inForeground) {
                        application.scheduleOfflineLogAlarm();
                    } else {
                        application.offlineLogScheduled = false;
                    }
                    HipuApplication.flushEvents();
                    application.sendPendingEvents();
                    break;
                }
                // pull a digest of the given push type
                case 1008: {
                    if (HipuApplication.getInstance().pushEnabled) {
                        String type = (String) message.obj;
                        TaskListener digestListener = new TaskListener() {
                            @Override
                            public void onTaskDone(Task task) {
                                GetDigestRequest det = (GetDigestRequest) task;
                                DigestPush push = det.digest;
                                // The digest is saved by day and type whenever it is enabled and
                                // has items, even when the digest notification setting is off.
                                if (push != null && push.pushId != null && push.enabled) {
                                    if (push.items != null && push.items.size() > 0) {
                                        FileStore.write(push, FileStorageUtil.getDigestPath(push.day, push.type));

                                        boolean enable = HipuApplication.getInstance().pushEnabled && PreferenceUtils.getBoolean("digest_enable");
                                        if (enable) {
                                            // The DigestPush goes to case 1002 as a PushMessage.
                                            // For rtype "digest", buildPushNotification casts it
                                            // back to DigestPush, so that rtype must only arrive
                                            // on DigestPush objects.
                                            if (push.alert != null || push.title != null) {
                                                Message msg = messageHandler.obtainMessage(1002, push);
                                                messageHandler.sendMessage(msg);

                                                // precache the digest images
                                                ImageLoader loader = ImageRequestManager.getInstance().imageLoader;
                                                for (DocumentGroup group : push.items) {
                                                    List<NewsItem2> docs = group.documents;
                                                    if (docs != null) {
                                                        for (NewsItem2 news : docs) {
                                                            if (news.image != null && news.image.length() > 0) {
                                                                loader.get(news.image, 10, false);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                                // The receive event is reported for every completed request,
                                // including a null digest, with the server response code.
                                int responseCode = det.response.code;
                                JSONObject existing = new JSONObject();
                                if (push != null) {
                                    JsonUtil.putStringIfNotEmpty(existing, "push_id", push.pushId);
                                    JsonUtil.putBoolean(existing, "enabled", push.enabled);
                                }
                                JsonUtil.putInt(existing, "code", responseCode);
                                EventReporter.reportEvent(EventReporter.EventName.receiveDigest, existing);
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        new GetDigestRequest(digestListener, type).waitForSession();
                        // This event marks that the request was sent, not that it finished.
                        EventReporter.reportEvent(EventReporter.EventName.sendDigestPullRequest, null);
                    }
                    break;
                }
                // pull push news from the server
                case 1010: {
                    if (HipuApplication.getInstance().pushEnabled) {
                        long lastPull = PreferenceUtils.getLong("lastPullTime");
                        long firstRun = PreferenceUtils.getLong("appInstallTime");
                        long runningTime = System.currentTimeMillis() - firstRun;
                        long sinceLast = System.currentTimeMillis() - lastPull;

                        boolean should = false;
                        // Pulls only when the app was installed more than 10 minutes ago (600,000
                        // ms) and the last pull was over 30 minutes ago (1,800,000 ms).
                        if (runningTime > 600000L && sinceLast > 1800000L) {
                            should = true;
                        }

                        if (!NetworkUtil.isNetworkAvailable()) {
                            should = false;
                        }
                        if (should) {
                            new PushNewsRequest(pullResultListener, (byte) 0).waitForSession();
                            // lastPullTime is stamped when the request is sent, so a failed pull
                            // still waits the full 30 minutes before the next one.
                            PreferenceUtils.putLong("lastPullTime", System.currentTimeMillis());
                            JSONObject existing = new JSONObject();
                            EventReporter.reportEvent(EventReporter.EventName.sendPushNews, existing);
                        }
                    }
                    break;
                }

                // refresh the push time table
                case 1007: {
                    new GetPushTimeRequest(staleAlarmListener).waitForSession();
                    EventReporter.reportEvent(EventReporter.EventName.pingDigestTable, null);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Background priority keeps network, disk and notification work off the main thread.
        HandlerThread thread = new HandlerThread("push service", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        messageHandler = new MessageHandler(looper);

        if (pushHistory == null) {
            Object history = FileStore.read(getPushHistoryPath());
            // Anything but a HashMap in the history file, including a missing file, falls back to
            // an empty map.
            if (history instanceof HashMap) {
                pushHistory = (HashMap) history;
            }
            if (pushHistory == null) {
                pushHistory = new HashMap();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startMode = intent.getIntExtra("service_type", 0);
        if (startMode == 10) {
            PushMessage msg = (PushMessage) intent.getSerializableExtra("pushdata");

            if (msg != null && (msg.alert != null || msg.title != null)) {
                Message push = messageHandler.obtainMessage(1002, msg);
                push.arg1 = startId;
                messageHandler.sendMessage(push);
            }
        } else if (startMode == 20) {
            Message msg = messageHandler.obtainMessage(1003);
            messageHandler.sendMessage(msg);
        } else if (startMode == 40) {
            boolean forceCreate = false;
            if (intent != null) {
                forceCreate = intent.getBooleanExtra("create_now", false);
            }
            Message msg = messageHandler.obtainMessage(1004);
            msg.arg1 = forceCreate ? 1 : 0;
            messageHandler.sendMessage(msg);
        } else if (startMode == 50) {
            Message msg = messageHandler.obtainMessage(1005);
            messageHandler.sendMessage(msg);
        } else if (startMode == 70) {
            Message push = messageHandler.obtainMessage(1006);
            messageHandler.sendMessage(push);
        } else if (startMode == 100) {
            Message push = messageHandler.obtainMessage(1007);
            messageHandler.sendMessage(push);
        } else if (startMode == 110) {
            String type = intent.getStringExtra("push_type");
            Message msg = messageHandler.obtainMessage(1008, type);
            messageHandler.sendMessage(msg);
        } else if (startMode == 90) {
            Message msg = messageHandler.obtainMessage(1010);
            messageHandler.sendMessage(msg);
        }

        PreferenceUtils.putBoolean("ad_service_type", false);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver this command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ServiceHooks.onServiceDestroyed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TaskListener pullResultListener = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {

            // One listener serves three request types, and the task's runtime class decides the
            // branch. Only the ContentRequest branch stops the service.
            if (task instanceof ContentRequest) {
                ContentRequest r = (ContentRequest) task;
                if (r.getResult().isSuccess()) {
                    if (r.response.success) {
                        LinkedList<NewsItem2> list = r.documents;
                        if (list != null && list.size() > 0) {
                            // Only the first document of the response is saved.
                            NewsItem2 news = list.get(0);
                            if (news != null) {
                                NewsDatabase.saveMeta(news);
                                NewsDatabase.saveContent(news.docId, news.content);
                            }
                        }
                    }
                }

                HipuService.this.stopSelf();
            } else if (task instanceof GetPushRequest) {
                GetPushRequest r = (GetPushRequest) task;
                if (r.getResult().isSuccess()) {
                    if (r.response.success) {
                        LinkedList<NewsItem2> list = r.items;
                        if (list != null && list.size() > 0) {
                            NewsItem2 news = list.get(0);
                            if (news != null) {
                                String lastDocid = PreferenceUtils.getString("lastPushDocid");
                                // lastPushDocid keeps the same top item from being announced twice
                                // in a row. It is updated only when a message is queued.
                                if (!TextUtils.equals(lastDocid, news.docId)) {
                                    PushMessage msg = new PushMessage();
                                    // News-list items have no summary of their own, so the alert
                                    // text comes from the list title.
                                    if (news.type == NewsItem2.ArticleType.NEWSLIST) {
                                        msg.alert = news.feedItem.description;
                                    } else {
                                        msg.alert = news.summary;
                                    }
                                    msg.rtype = "news";
                                    msg.rid = news.docId;
                                    Message push = messageHandler.obtainMessage(1002, msg);
                                    messageHandler.sendMessage(push);
                                    PreferenceUtils.putString("lastPushDocid", news.docId);
                                    getBaseContext();
                                    UserActionLogger.logEvent("clientPush");
                                }
                            }
                        }
                        FeatureFlags.setFlag(FeatureFlags.FeatureFlag.CLIENT_PUSH);
                    }
                }
            } else if (task instanceof PushNewsRequest) {
                PushNewsRequest r = (PushNewsRequest) task;
                String pushId = null;
                if (r.getResult().isSuccess()) {
                    if (r.response.success) {
                        List<PushMessage> history = r.history;
                        if (history != null && history.size() > 0) {
                            // Each history message is queued and reported one by one. The
                            // received-news event is sent per message with code 0.
                            for (PushMessage msg : history) {
                                Message push = messageHandler.obtainMessage(1002, msg);
                                messageHandler.sendMessage(push);
                                EventReporter.reportPushDocReceived(msg, "pull_service");
                                EventReporter.reportPushNewsReceived(msg != null ? msg.pushId : null, 0);
                            }
                        }
                        PushMessage msg = r.latestNews;
                        if (msg != null) {
                            pushId = msg.pushId;
                            Message push = messageHandler.obtainMessage(1002, msg);
                            messageHandler.sendMessage(push);
                            EventReporter.reportPushDocReceived(msg, "pull_service");
                        }
                        // Reported once more for the latest item, with its pushId or null. The
                        // failure branches below report the server code instead.
                        EventReporter.reportPushNewsReceived(pushId, 0);
                    } else {
                        EventReporter.reportPushNewsReceived(pushId, r.response.code);
                    }
                } else {
                    EventReporter.reportPushNewsReceived(pushId, r.response.code);
                }
                HipuApplication.getInstance();
                // Events are flushed right away so push receipts are not held in the buffer.
                HipuApplication.flushEvents();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    boolean accountCreating = false;
    private TaskListener staleAlarmListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            GetPushTimeRequest r = (GetPushTimeRequest) task;
            if (r.getResult().isSuccess()) {
                if (r.response.success) {
                    HashMap<String, PushSchedule> times = r.timetable;
                    for (PushSchedule time : PushTimeDao.getAllPushTimes()) {
                        // A stored push type is stale when the new server timetable no longer
                        // lists it.
                        boolean stale = !times.containsKey(time.type);
                        if (stale) {
                            // drop the stored push time
                            String type = time.type;
                            SQLiteDatabase database = NewsDatabase.getWritableDb();
                            if (database != null) {
                                try {
                                    database.delete("push_time", "type = ? ", new String[]{type});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // cancel its alarm
                            HipuApplication application = HipuApplication.getInstance();
                            String pushType = time.type;
                            // The cancel only matches an alarm created with the same request code
                            // (pushType.hashCode()) and an intent to HipuService. PendingIntent
                            // matching ignores extras, so the extras here do not affect the match.
                            int requestCode = pushType.hashCode();
                            AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(application, HipuService.class);
                            intent.putExtra("service_type", 110);
                            intent.putExtra("push_type", pushType);
                            alarmManager.cancel(PendingIntent.getService(application, requestCode, intent,
                                    PendingIntent.FLAG_CANCEL_CURRENT));
                        }
                    }

                    if (times != null) {
                        for (PushSchedule time : times.values()) {
                            PushSchedule local = PushTimeDao.getPushTime(time.type);
                            // Only new or changed schedules are saved and re-armed, which relies
                            // on PushSchedule.equals. Unchanged ones keep their existing alarm.
                            if (local == null || !local.equals(time)) {
                                PushTimeDao.savePushTime(time);
                                HipuApplication.getInstance().schedulePushAlarm(time);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Deletes the saved last push and resets its timestamp to 0, so getLastPush returns null until
     * the next news push.
     */
    public static void clearLastPush() {
        File file = new File(getLastPushPath());
        if (file.exists()) {
            file.delete();
        }
        PreferenceUtils.putLong("last_push_time", 0L);
    }

    public static PushMessage getLastPush() {
        long last = PreferenceUtils.getLong("last_push_time");

        // A saved push older than 28,800,000 ms (8 hours) is discarded and null is returned.
        if (System.currentTimeMillis() - last > 28800000L) {
            clearLastPush();
            return null;
        }

        Object obj = FileStore.read(getLastPushPath());
        if (obj instanceof PushMessage) {
            return (PushMessage) obj;
        } else {
            return null;
        }
    }

    private static String getLastPushPath() {
        return FileStorageUtil.getFilesDirPath() + "/last_push";
    }


    private static String getPushHistoryPath() {
        return FileStorageUtil.getFilesDirPath() + "/push_history";
    }

    private void showPushNotification(PushMessage msg) {
        // pushId is required because its hash is both the notification id and the history key. rid
        // is required as the target document or channel.
        if (msg == null || msg.pushId == null) {
            return;
        }
        if (msg.rid == null) {
            return;
        }
        String dismissedId = PreferenceUtils.getString("lastPushDocid");
        // This compares pushId against the stored lastPushDocid. A match drops the message before
        // anything is built.
        boolean stale = TextUtils.equals(msg.pushId, dismissedId);
        if (stale) {
            return;
        }

        Context context = getBaseContext();
        String headline = msg.alert;

        // The notification is built before the dialog check, so a null build also suppresses the
        // dialog.
        Notification notification = buildPushNotification(msg, headline, context);

        if (notification == null) {
            return;
        }

        // Two pushIds with equal hashes share one id and one history key, so the second one counts
        // as already shown. Example: "abc".hashCode() = 96354, giving key "96354".
        int notifyId = msg.pushId.hashCode();
        boolean exists = pushHistory != null && pushHistory.containsKey(Integer.toString(notifyId));
        if (!exists) {
            boolean displayed = false;
            // The DIALOG style opens YdPushActivity only for news. Other rtypes with DIALOG fall
            // through to a normal notification.
            if (msg.style == PushMessage.NotificationStyle.DIALOG) {
                if ("news".equals(msg.rtype)) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), YdPushActivity.class);
                    intent.putExtra("pushId", msg.pushId);
                    intent.putExtra("docid", msg.rid);
                    intent.putExtra("title", msg.alert);
                    intent.putExtra("image", msg.image);
                    intent.putExtra("quick_view", msg.viewType != NewsItem2.DisplayType.Web);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    displayed = true;
                }
            }
            if (!displayed) {
                notificationManager.notify(notifyId, notification);
            }
            if (pushHistory != null) {
                pushHistory.put(Integer.toString(notifyId), System.currentTimeMillis());
                FileStore.write(pushHistory, getPushHistoryPath());
            }

            if (msg != null) {
                // rtype cannot be null here: buildPushNotification returns null for an empty
                // rtype, and that returns early above.
                if (msg.rtype.equals("news")) {
                    FileStore.write(msg, getLastPushPath());
                    PreferenceUtils.putLong("last_push_time", System.currentTimeMillis());
                }
            }
            // Digests report an extra showDigestNotification event in addition to the generic
            // showNotification below.
            if ("digest".equals(msg.rtype)) {
                String pushId = msg.pushId;
                JSONObject existing2 = new JSONObject();
                JsonUtil.putStringIfNotEmpty(existing2, "push_id", pushId);
                EventReporter.reportEvent(EventReporter.EventName.showDigestNotification, existing2);
            }

            String pushId = msg.pushId;
            String document = msg.rid;
            JSONObject existing = new JSONObject();
            JsonUtil.putStringIfNotEmpty(existing, "push_id", pushId);
            JsonUtil.putStringIfNotEmpty(existing, "docid", document);
            EventReporter.reportEvent(EventReporter.EventName.showNotification, existing);
            HipuApplication.getInstance();
            HipuApplication.flushEvents();
        }
    }

    /**
     * Returns null when rtype is empty or unknown, when a booked channel is not found among the
     * user's channels, or when no PendingIntent can be made.
     */
    private Notification buildPushNotification(PushMessage msg, String headline, Context context) {
        PendingIntent pendingIntent;
        Intent data;
        TaskStackBuilder stackBuilder;

        if (TextUtils.isEmpty(msg.rtype)) {
            return null;
        } else if (msg.rtype.equals("news")) {
            stackBuilder = TaskStackBuilder.create(context);
            data = new Intent(context, GalriRenActivity.class);
            data.putExtra("source_type", 10);
            data.putExtra("docid", msg.rid);
            data.putExtra("title", msg.alert);
            data.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
            data.putExtra("PT", msg.pt);
            data.putExtra("action_source", "push".equals(msg.category) ? EventReporter.ActionSource.PUSH : EventReporter.ActionSource.PULL);
            stackBuilder.addParentStack(GalriRenActivity.class);
            if (msg.viewType == NewsItem2.DisplayType.Web) {
                data.putExtra("quick_view", false);
            }
        } else if (msg.rtype.equals("channel_new")) {
            stackBuilder = TaskStackBuilder.create(context);
            data = new Intent(context, ContentListActivity.class);
            data.putExtra("source_type", 0);
            data.putExtra("channelid", msg.rid);
            data.putExtra("channelname", msg.channelName);
            data.putExtra("PT", msg.pt);
            data.putExtra("action_source", EventReporter.ActionSource.PUSH);
            stackBuilder.addParentStack(ContentListActivity.class);
        } else if (msg.rtype.equals("channel_booked")) {
            stackBuilder = TaskStackBuilder.create(context);
            // channel_booked needs the channel in the current user's data and opens the home
            // activity without a parent stack.
            Channel ch = SessionManager.getInstance().getCurrentUserData().findChannelById(msg.rid);
            if (ch == null) {
                return null;
            }
            data = new Intent(context, NavibarHomeActivity.class);
            data.putExtra("source_type", 0);
            data.putExtra("channelid", ch.id);
            data.putExtra("channelname", ch.name);
            data.putExtra("PT", msg.pt);
            data.putExtra("action_source", EventReporter.ActionSource.PUSH);
        } else if (msg.rtype.equals("url")) {
            stackBuilder = TaskStackBuilder.create(context);
            data = new Intent(context, GalriRenActivity.class);
            data.putExtra("source_type", 16);
            data.putExtra("docid", msg.rid);
            data.putExtra("title", msg.alert);
            data.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
            data.putExtra("PT", msg.pt);
            data.putExtra("action_source", EventReporter.ActionSource.PUSH);
            stackBuilder.addParentStack(GalriRenActivity.class);
            if (msg.viewType == NewsItem2.DisplayType.Web) {
                data.putExtra("quick_view", false);
            }
        } else if (msg.rtype.equals("digest")) {
            stackBuilder = TaskStackBuilder.create(context);
            data = new Intent(context, ParticleDigestActivity.class);
            data.putExtra("digest_type", ((DigestPush) msg).type);
            data.putExtra("day_of_year", ((DigestPush) msg).day);
            data.putExtra("action_source", EventReporter.ActionSource.PUSH_DIGEST);
            stackBuilder.addParentStack(ParticleDigestActivity.class);
        } else {
            return null;
        }

        // Each branch set "PT" to msg.pt already. This overwrite only matters for digest, which
        // sets no PT of its own.
        data.putExtra("pushId", msg.pushId);
        if (!TextUtils.isEmpty(msg.pt)) {
            data.putExtra("PT", msg.pt);
        }
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code equals the id later passed to notify(), so each push gets its own
        // PendingIntent and the activity receives that same id as "notifyId".
        int requestCode = msg.pushId.hashCode();
        data.putExtra("notifyId", requestCode);
        stackBuilder.addNextIntent(data);
        if (stackBuilder.getIntentCount() == 0) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = stackBuilder.getIntents();
        // The root intent gets NEW_TASK | CLEAR_TASK | TASK_ON_HOME. Tapping then starts a fresh
        // task above the home screen with the parent activities underneath the target.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        pendingIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent == null) {
            return null;
        }

        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        String title = msg.title;
        if (TextUtils.isEmpty(msg.title)) {
            title = context.getString(R.string.app_name);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        // Sound plays only from 00:00 to 20:59 local time and when push sound is not muted. From
        // 21:00 the notification is silent.
        if (hours < 21 && !HipuApplication.getInstance().mutePushSound) {
            if (!TextUtils.isEmpty(msg.sound) && !msg.sound.equals("default")) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "sound" + msg.sound));
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        } else {
            builder.setSound(null);
        }
        // API 21 and up: the full content is shown on the lock screen.
        if (Build.VERSION.SDK_INT > 20) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        builder.setContentTitle(title)
                .setContentText(msg.alert)
                .setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        int n;
        // msg.priority must be non-null. Level 1 maps to HIGH, 2 to MAX, and anything else to
        // DEFAULT.
        switch (msg.priority.value) {
            case 1:
                n = Notification.PRIORITY_HIGH;
                break;
            case 2:
                n = Notification.PRIORITY_MAX;
                break;
            default:
                n = Notification.PRIORITY_DEFAULT;
                break;
        }
        builder.setPriority(n);

        Notification notification;

        // The custom layout is assigned to contentView after build(), so it replaces the view the
        // builder produced for every style.
        RemoteViews button = new RemoteViews(context.getPackageName(), R.layout.push_notification_item);

        NotificationViews.bindViews(button, msg, headline);
        if (msg.style == PushMessage.NotificationStyle.SMALL_IMAGE) {
            Bitmap btm = NotificationViews.fetchBitmap(msg.image, 4);
            if (btm != null) {
                builder.setLargeIcon(btm);
                notification = builder.build();
                button.setImageViewBitmap(R.id.image, btm);
                button.setViewVisibility(R.id.small_image, View.VISIBLE);
            } else {
                notification = builder.build();
            }
            notification.contentView = button;
        } else if (msg.style == PushMessage.NotificationStyle.BIG_IMAGE) {
            Bitmap btm = NotificationViews.fetchBitmap(msg.image, 10);
            if (btm != null) {
                builder.setLargeIcon(btm);
                notification = builder.build();
                button.setImageViewBitmap(R.id.image, btm);
                button.setViewVisibility(R.id.small_image, View.VISIBLE);

                // bigContentView is set only above ICE_CREAM_SANDWICH_MR1, that is API 16 and up.
                // When the bitmap fetch fails, both image styles show the plain custom layout.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    RemoteViews big = new RemoteViews(context.getPackageName(), R.layout.push_notification_large);
                    NotificationViews.bindViews(big, msg, headline);
                    big.setImageViewBitmap(R.id.large_image, btm);
                    notification.bigContentView = big;
                }
            } else {
                notification = builder.build();
            }
            notification.contentView = button;
        } else {
            notification = builder.build();
            notification.contentView = button;
        }
        return notification;
    }
}
