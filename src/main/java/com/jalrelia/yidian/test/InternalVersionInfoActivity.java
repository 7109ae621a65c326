package com.jalrelia.yidian.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import unnamed.LogEvent;

/** Test screen row "Internal Version Info": the app's version name and distribution channel. */
public class InternalVersionInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Version: " + LogEvent.getVersionName() + "\nChannel: " + LogEvent.getDistributionChannel());
		setContentView(text);
	}
}
