/*
 * Warns about the network connection and lets the user continue (RESULT_OK) or quit
 * (RESULT_CANCELED). The back key is swallowed, so only those two buttons close the screen.
 */
package com.jalrelia.yidian.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalrelia.yidian.R;

import unnamed.UserActionLogger;

public class NetworkWarningActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_connection_warning);

		UserActionLogger.logEvent("PageNetworkWarning");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press is consumed, so back alone cannot dismiss the warning.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onContinue(View view) {
		setResult(Activity.RESULT_OK);
		finish();
	}

	public void onQuit(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
