/*
 * Adds nothing to the base activity: onCreate only calls super, so no layout is set.
 */
package com.jalrelia.yidian.ui.newslist;

import android.os.Bundle;

import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;

public class NegativeActivity extends HipuBaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
