/*
 * Lists the available themes through a ThemeListAdapter, which also handles item clicks, and
 * applies the chosen theme when the screen is left. The theme active when the screen opens is
 * remembered. On back, including a swipe on the root container, a different selection is applied,
 * tracked and reported with result code 100.
 */
package com.jalrelia.yidian.ui.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import unnamed.AnalyticsTracker;
import unnamed.ParticleThemes;
import unnamed.ThemeListAdapter;

public class ThemeActivity extends HipuBaseAppCompatActivity {
    private ThemeListAdapter adapter;
    private ParticleThemes.ParticleTheme originalTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        initToolbar();
        SwipableVerticalLinearLayout rootContainer = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        rootContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
            @Override
            public void onSwipe() {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.theme_listview);
        adapter = new ThemeListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        originalTheme = HipuApplication.getInstance().theme;
        AnalyticsTracker.trackOpenTheme();
    }

    @Override
    public void onBackPressed() {
        ParticleThemes.ParticleTheme selected = adapter.selectedTheme;
        // Compares by reference, so selecting the original theme again applies nothing and leaves
        // the result unset.
        if (selected != originalTheme) {
            HipuApplication.getInstance().setThemeMode(selected);
            AnalyticsTracker.trackChangeTheme(selected.label);
            setResult(100);
        }

        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
