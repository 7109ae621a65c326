package com.jalrelia.yidian.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

/** Test screen row "Test Screen Resolution": the device's screen size in pixels and its density. */
public class TestScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		TextView text = new TextView(this);
		text.setText(dm.widthPixels + " x " + dm.heightPixels + " px\nDensity: " + dm.density + " (" + dm.densityDpi + " dpi)");
		setContentView(text);
	}
}
