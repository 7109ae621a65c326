/*
 * Shows a dialog asking whether to create an app shortcut. The confirm button returns RESULT_OK
 * and the cancel button returns RESULT_CANCELED, and the back key is swallowed, so the screen
 * closes only when one of the two buttons is pressed.
 */
package com.jalrelia.yidian.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalrelia.yidian.R;

import unnamed.UserActionLogger;

/**
 * This activity allow user to confirm and choose if an app shortcut is required or not.
 */
public class CreateShortcutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_shortcut_dialog);
		UserActionLogger.logEvent("PageCreateShortCut");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the first back press (repeat count 0) keeps the dialog open; other keys go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onConfirm(View view) {
		setResult(Activity.RESULT_OK);
		finish();
	}

	public void onCancel(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
