/*
 * Shows a pushed article as a small screen that can appear over the lock screen, with its title
 * and image taken from the launching intent's extras. Tapping the root view or the enter button
 * opens the article in GalriRenActivity on a back stack built from that activity's parents, then
 * closes this screen. The config button or back closes it and records the dismissal against the
 * push id.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.HipuBaseActivity;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;

public class YdPushActivity extends HipuBaseActivity {

    private String pushId;
    private int sourceType;
    private String docId;
    private String title;
    private String pt;
    private boolean quickView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show over the lock screen, turn the screen on and dismiss the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.notification_activity);

        // getExtras() is used without a null check, so the activity must be started with extras; a
        // missing key yields null for strings, 0 for source_type and false for quick_view.
        Bundle extras = getIntent().getExtras();

        pushId = extras.getString("pushId");
        sourceType = extras.getInt("source_type");
        docId = extras.getString("docid");
        title = extras.getString("title");
        pt = extras.getString("PT");
        quickView = extras.getBoolean("quick_view");
        final String image = extras.getString("image");

        new StringBuilder("title:").append(title);

        TextView titleView = (TextView) findViewById(R.id.notification_activity_title);
        titleView.setText(title);
        // The root view and the enter button build the same intent and both finish this screen
        // afterwards.
        findViewById(R.id.notification_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(YdPushActivity.this, GalriRenActivity.class);
                intent.putExtra("source_type", 10); // ignore the source type from the push
                intent.putExtra("docid", docId);
                intent.putExtra("pushId", pushId);
                intent.putExtra("title", title);
                intent.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
                intent.putExtra("PT", pt);
                intent.putExtra("quick_view", quickView);


                EventReporter.ActionSource actionSource = EventReporter.ActionSource.PUSH_DIALOG;
                intent.putExtra("action_source", actionSource);
                // NEW_TASK and CLEAR_TOP, together with the parent stack from TaskStackBuilder,
                // make back from the article go to its declared parent activities rather than to
                // this screen, which finishes right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(YdPushActivity.this.getBaseContext());
                stackBuilder.addParentStack(GalriRenActivity.class);
                stackBuilder.addNextIntent(intent);
                stackBuilder.startActivities();

                finish();
            }
        });

        YdNetworkImageView imageView = (YdNetworkImageView) findViewById(R.id.notification_activity_image);
        imageView.setImageUrl(image, 4, false);

        findViewById(R.id.notification_activity_enter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                final Intent intent = new Intent(YdPushActivity.this, GalriRenActivity.class);
                intent.putExtra("source_type", 10); // ignore the source type from the push
                intent.putExtra("docid", docId);
                intent.putExtra("pushId", pushId);
                intent.putExtra("title", title);
                intent.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
                intent.putExtra("PT", pt);
                intent.putExtra("quick_view", quickView);


                EventReporter.ActionSource actionSource = EventReporter.ActionSource.PUSH_DIALOG;
                intent.putExtra("action_source", actionSource);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(YdPushActivity.this.getBaseContext());
                stackBuilder.addParentStack(GalriRenActivity.class);
                stackBuilder.addNextIntent(intent);
                stackBuilder.startActivities();

                finish();
            }
        });

        findViewById(R.id.notification_activity_config).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                AnalyticsTracker.trackClosePushDialog(pushId);
                finish();
            }
        });
        // A show event is logged once per creation. The config button and back each log a close
        // event with the same push id, while opening the article logs neither.
        AnalyticsTracker.trackShowPushDialog(pushId);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackClosePushDialog(pushId);
        super.onBackPressed();
    }
}
