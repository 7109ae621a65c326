/*
 * Base activity for AppCompat screens. It applies the app theme before creation, reports screen
 * views, and tracks the current activity so that only that activity acts on top-UI broadcasts. The
 * top-UI receiver is live from onStart to onStop, and the close-dialogs receiver from onResume to
 * onPause. Tasks passed to addListener are held weakly and are detached and cancelled in
 * onDestroy. A toolbar with an up arrow can be set up, and the arrow behaves like the back button.
 */
package com.jalrelia.yidian.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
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

public class HipuBaseAppCompatActivity extends AppCompatActivity {

    private final String className = HipuBaseAppCompatActivity.class.getSimpleName();
    /**
     * Static and shared across instances; onResume sets it and onPause clears it only if it still
     * points at this instance.
     */
    private static HipuBaseAppCompatActivity currentActivity = null;
    /**
     * Subclasses can set this to false to stay open when the application has exitRequested set.
     */
    protected boolean allowFinish = true;
    public Toolbar toolbar;

    protected HipuApplication app = null;
    private LinkedList<Reference<Task>> listeners = new LinkedList<Reference<Task>>();
    private BroadcastReceiver topUiReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, since a theme has to be set before the activity's views are
        // created.
        HipuApplication.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);
        app = HipuApplication.getInstance();
    }

    protected boolean imageSettingEnabled = true;

    /**
     * Must be called after a content view containing R.id.toolbar has been set; the home item it
     * enables is handled in onOptionsItemSelected.
     */
    public final void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered from start to stop, so it is also live while the activity is visible but
        // paused; handleBroadcastIntent still acts only for currentActivity.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentActivity is set before the exit check, so a finishing activity is still current
        // until its onPause.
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
        
        // The close-dialogs receiver is registered on each resume and unregistered in onPause, so
        // it never stays registered across a pause.
        registerReceiver(homeKeyReceiver, closeDialogFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentActivity == this)
            currentActivity = null;

        EventReporter.reportViewPause(pageName);
        
        try {
            // unregisterReceiver throws for a receiver that is not registered; the exception is
            // printed so onPause completes.
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (topUiReceiver != null) {
            try {
                // A failing unregister is caught and printed so onStop completes.
                unregisterReceiver(topUiReceiver);
            } catch (Exception e) {
                // not to worry
                e.printStackTrace();
            }
        }
    }

    protected final void handleBroadcastIntent(Intent intent) {
        // Only the activity recorded as current responds; "login_again" reopens UserGuideActivity
        // with "relogin" set to true.
        if (currentActivity == this) {
            String action = intent.getStringExtra("action_type");

            if (TextUtils.isEmpty(action)) {
                return;
            }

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

        // Each live Task loses its listener and is cancelled, so results meant for this screen are
        // not delivered after it is destroyed.
        for (Reference<Task> l : listeners) {
            Task task = l.get();

            if (task != null) {
                task.listener = null;
                task.cancel();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home, which is treated as a back press;
            // other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void addListener(Task l) {
        listeners.add(new WeakReference<Task>(l));
    }

    /**
     * Walks the list, skipping collected entries, and removes every entry whose Task has the same
     * hashCode as l; the i-- after a removal makes the loop re-check the element that shifted into
     * that index.
     */
    public final void removeListener(Task l) {
        for (int i = 0; i < listeners.size();i++) {
            Reference<Task> weakTask = listeners.get(i);
            if (weakTask.get() == null) {
                continue;
            }
            // weakTask.get() is called a second time here; the first call is the null check above.
            if (weakTask.get().hashCode() == l.hashCode()) {
                listeners.remove(i--);
            }
        }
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
                        // This class only ever sets homeKeyPressed to true; subclasses can read
                        // it.
                        homeKeyPressed = true;
                        PreferenceUtils.putLong("last_put_backend", System.currentTimeMillis());
                        HipuBaseAppCompatActivity.this.getBaseContext();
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
    
    HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
    private String pendingName = null;
    /**
     * Protected so subclasses can see whether a home-key broadcast arrived.
     */
    protected boolean homeKeyPressed = false;
    /**
     * "undefined" is a sentinel that onResume replaces with the class name.
     */
    public String pageName = "undefined";
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
}
