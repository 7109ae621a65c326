/*
 * Base activity that, while resumed, marks itself as the current activity, listens for the app's
 * top-UI broadcasts and the system close-dialogs broadcast, and reports screen views to the
 * analytics tracker and EventReporter. onResume registers both receivers and onPause unregisters
 * them, so they are live only between those two calls. Tasks passed to addListener are held weakly
 * and have their listener cleared in onDestroy. A home-key or recent-apps close-dialogs broadcast
 * flushes events and records an app exit.
 */
package com.jalrelia.yidian.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.ui.guide.UserGuideActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.UserActionLogger;

public class HipuBaseActivity extends Activity {

    private final String className = HipuBaseActivity.class.getSimpleName();
    /**
     * Static and shared by every instance of this class, so only the most recently resumed one
     * acts on top-UI broadcasts; onPause clears it only if it still points at this instance.
     */
    private static HipuBaseActivity currentActivity = null;
    protected boolean imageSettingEnabled = true;

    protected HipuApplication app = null;
    /**
     * Weak references let tasks be collected while listed; this class only adds entries.
     */
    private LinkedList<Reference<Task>> listeners = new LinkedList<Reference<Task>>();
    private BroadcastReceiver topUiReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = HipuApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not stop the rest of onResume, so the receivers below are still registered
        // and onPause later unregisters them.
        if (app.exitRequested) {
            finish();
        }
        currentActivity = this;

        // A new receiver is made on each resume, and onPause unregisters it and sets the field to
        // null.
        topUiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcastIntent(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrelia.yidian.show_in_top_ui");
        intentFilter.addAction("com.jalrelia.yidian.offline_complete");

        registerReceiver(topUiReceiver, intentFilter);

        // A subclass may set pageName before resume; otherwise the sentinel "undefined" is
        // replaced by the subclass's simple name, for example "SettingsActivity".
        if(pageName.equals("undefined")){
            pageName = this.getClass().getSimpleName();
        }

        final Tracker tracker = app.getTracker();
        // The page name is set on the tracker before the screen-view hit is built and sent.
        tracker.set("&cd", pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        EventReporter.reportViewResume(pageName);
        
        // The same homeKeyReceiver instance is registered here and unregistered in onPause.
        registerReceiver(homeKeyReceiver, closeDialogFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentActivity == this)
            currentActivity = null;

        if (topUiReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the exception is
                // printed so onPause still reaches its reporting step.
                unregisterReceiver(topUiReceiver);
            } catch (Exception e) {
                // not to worry
                e.printStackTrace();
            }
            topUiReceiver = null;
        }

        EventReporter.reportViewPause(pageName);
        
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void handleBroadcastIntent(Intent intent) {
        // Broadcasts are ignored unless this instance is the one recorded as current.
        if (currentActivity == this) {
            String action = intent.getStringExtra("action_type");

            if (TextUtils.isEmpty(action)) {
                return;
            }

            // "login_again" opens UserGuideActivity with "relogin" set to true.
            if (action.equals("login_again")) {
                Intent guideIntent = new Intent(this, UserGuideActivity.class);
                guideIntent.putExtra("relogin", true);
                startActivity(guideIntent);
            } else if (action.equals("show_image_setting")) {
                if (imageSettingEnabled == false) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears each live Task's listener so later callbacks do not reach a destroyed screen.
        for (Reference<Task> l : listeners) {
            // get() returns null once the Task has been collected, and such entries are skipped.
            Task task = l.get();

            if (task != null) {
                task.listener = null;
            }
        }
    }

    public final void addListener(Task l) {
        listeners.add(new WeakReference<Task>(l));
    }

    final class HomeKeyReceiver extends BroadcastReceiver {

        public HomeKeyReceiver() {

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String SYSTEM_REASON = "reason";
                String SYSTEM_HOME_KEY = "homekey";
                String SYSTEM_RECENT_APPS = "recentapps";
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the reasons "homekey" and "recentapps" are acted on; a missing reason or
                // any other value is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // The home key stores the current time under "last_put_backend", logs
                        // stopApp with source homeKey, flushes events, saves best news and records
                        // an app exit; recent apps only flushes and records the exit.
                        PreferenceUtils.putLong("last_put_backend", System.currentTimeMillis());
                        HipuBaseActivity.this.getBaseContext();
                        UserActionLogger.logEventWithSource("stopApp", "homeKey");
                        HipuApplication.getInstance().flushEvents();
                        SessionManager.getInstance().saveBestNews();
                        AnalyticsTracker.trackExitApp();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        HipuApplication.getInstance().flushEvents();
                        AnalyticsTracker.trackExitApp();
                    }
                }
            }
        }
    }
    
    /**
     * Created along with the activity, so registerReceiver and unregisterReceiver always receive
     * the same object.
     */
    HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
    private String pendingName = null;
    public boolean resumed = true;
    /**
     * "undefined" is a sentinel that onResume replaces with the class name.
     */
    public String pageName = "undefined";
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
}
