/*
 * Hosts the settings screen. It tints the window background when the application's status bar
 * style applies, and places a new SettingsFragment in the content frame.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;

import unnamed.SettingsFragment;

public class SettingsActivity extends HipuBaseFragmentActivity {

    SettingsFragment settingsFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (HipuApplication.applyStatusBarStyle(this)) {
            Window window = getWindow();
            window.getDecorView().setBackgroundColor(getResources().getColor(R.color.navi_bar_bg));
        }

        setContentView(R.layout.sidebar_setting_wrapper_layout);

        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();

    }

    /**
     * Plays the slide-out animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


    /**
     * Forwards each result to the fragment after the base handling, when the fragment exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(settingsFragment != null) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
