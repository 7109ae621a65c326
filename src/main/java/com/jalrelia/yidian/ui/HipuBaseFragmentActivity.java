/*
 * Base FragmentActivity that hides the title bar, reports screen views, and tracks the current
 * activity in a static field. It listens for the app's top-UI broadcasts from onStart to onStop
 * and acts only on "login_again". It listens for close-dialogs broadcasts from onResume to
 * onPause. Tasks passed to addListener are held weakly and are detached and cancelled in
 * onDestroy. A home-key broadcast also releases the current tab when the current activity is a
 * NavibarHomeActivity.
 */
package com.jalrelia.yidian.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.ui.guide.UserGuideActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.UserActionLogger;

public class HipuBaseFragmentActivity extends FragmentActivity {

    private final String className = HipuBaseFragmentActivity.class.getSimpleName();
    /**
     * Package-private and static, so other classes in this package can read which instance is
     * current; onPause clears it only if it still points at this instance.
     */
    static HipuBaseFragmentActivity currentActivity = null;
    public HipuApplication app = null;

    /**
     * Subclasses can set this to false to stay open when the application has exitRequested set.
     */
    protected boolean allowFinish = true;

    /**
     * Public, so callers outside the class can read or change the task list directly.
     */
    public LinkedList<Reference<Task>> listeners = new LinkedList<Reference<Task>>();
    private BroadcastReceiver topUiReceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so a subclass must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = HipuApplication.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        topUiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the current activity reacts, and only "login_again" is handled: it opens
                // UserGuideActivity with "relogin" set to true.
                if (currentActivity == HipuBaseFragmentActivity.this) {
                    String action = intent.getStringExtra("action_type");

                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    if (action.equals("login_again")) {
                        Intent guideIntent = new Intent(HipuBaseFragmentActivity.this, UserGuideActivity.class);
                        guideIntent.putExtra("relogin", true);
                        startActivity(guideIntent);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrelia.yidian.show_in_top_ui");
        intentFilter.addAction("com.jalrelia.yidian.offline_complete");

        registerReceiver(topUiReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Registered before the exit check, so an activity that finishes here still has the
        // receiver registered and unregisters it in onPause.
        registerReceiver(homeKeyReceiver, closeDialogFilter);
        
        currentActivity = this;

        if (app.exitRequested && allowFinish) {
            finish();
        }

        // A subclass may set pageName beforehand; otherwise the sentinel "undefined" becomes the
        // simple class name.
        if(pageName.equals("undefined")){
            pageName = this.getClass().getSimpleName();
        }

        final Tracker tracker = app.getTracker();
        // The page name is set on the tracker before the screen-view hit is built and sent.
        tracker.set("&cd", pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        EventReporter.reportViewResume(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentActivity == this)
            currentActivity = null;
        try {
            // unregisterReceiver throws for a receiver that is not registered; the exception is
            // printed so the pause report still runs.
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportViewPause(pageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (topUiReceiver != null) {
            unregisterReceiver(topUiReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each live Task loses its listener and is cancelled; collected entries return null and
        // are skipped.
        for (Reference<Task> l : listeners) {
            Task task = l.get();

            if (task != null) {
                task.listener = null;
                task.cancel();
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
                // Only "homekey" and "recentapps" are acted on; a missing reason or any other
                // value is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        homeKeyPressed = true;
                        PreferenceUtils.putLong("last_put_backend", System.currentTimeMillis());
                        HipuBaseFragmentActivity.this.getBaseContext();
                        UserActionLogger.logEventWithSource("stopApp", "homeKey");
                        SessionManager.getInstance().saveBestNews();
                        // Runs after best news is saved and before events are flushed.
                        if (currentActivity instanceof NavibarHomeActivity) {
                            ((NavibarHomeActivity) currentActivity).releaseCurrentTab();
                        }
                        HipuApplication.getInstance().flushEvents();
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
     * Created along with the activity, so the same instance is both registered and unregistered.
     */
    HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
    private String pendingName = null;
    /**
     * Public and set only to true in this class, so other classes can check whether a home-key
     * broadcast arrived.
     */
    public boolean homeKeyPressed = false;
    public String pageName = "undefined";
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
}
