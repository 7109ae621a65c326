/*
 * Shows an about screen with a formatted about text, a version line built from the installed
 * package's version name, and two buttons that open bundled privacy and agreement HTML pages in
 * HipuWebViewActivity. A long press on the content area appends the signed-in user's id to the
 * version line.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.content.HipuWebViewActivity;

import unnamed.SessionManager;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class AboutActivity extends HipuBaseAppCompatActivity {

	/**
	 * Kept as a field because the long-press handler reads and extends its current text after
	 * onCreate returns.
	 */
	TextView versionText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "uiAbout";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		TextView aboutInfo = (TextView)findViewById(R.id.about_info);
		aboutInfo.setText(getString(R.string.yidian_about_info, getString(R.string.app_name)));
		initToolbar();

		versionText = (TextView)findViewById(R.id.version);
		findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The "UID" check makes the append happen only once, so later long presses leave
				// the text as it is; with no account nothing changes.
				if (!versionText.getText().toString().contains("UID")) {
					UserAccount account = SessionManager.getInstance().getAccount();
					if (account != null) {
						versionText.setText(versionText.getText() + " UID:" + account.userId);
					}
				}
				// Returning true consumes the long press so no other long-click handling runs.
				return true;
			}
		});

		// Fallback that stays on screen, unformatted, when the package lookup throws.
		String ver = "v 1.0";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver = pi.versionName;
			if ("production".equals("staging")) {
				ver += " staging";
			}
			// Wraps the version name in the version string template, so a versionName of 3.2 is
			// shown as that template filled with 3.2.
			ver = getString(R.string.version, ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(ver);
		UserActionLogger.logEvent("PageAbout");
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// No enter animation for the screen underneath, and this screen slides out to the right.
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	public void onPrivacy(View v) {
		Intent intent = new Intent(this, HipuWebViewActivity.class);
		// Both page handlers pass the page as a file URL into the app's asset folder through the
		// "url" extra, and slide the web view in from the right.
		intent.putExtra("url", "file:///android_asset/privacy.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
	}
	
	public void onUsage(View v) {
		Intent intent = new Intent(this, HipuWebViewActivity.class);
		intent.putExtra("url", "file:///android_asset/agreement.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
	}
}
