/*
 * Runs a login screen opened for commenting, offering login through RegisterActivity or Facebook.
 * The signed-in account is captured in onCreate, and each successful path compares its userId with
 * the session's account once login ends. If the ids differ, app data is cleared and RESULT_OK
 * carries an "AccountChanged" extra; if they match, plain RESULT_OK is returned. A failed or
 * cancelled login returns RESULT_CANCELED, and every exit slides the screen out to the bottom.
 */
package com.jalrelia.yidian.ui.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;
import com.jalrelia.yidian.ui.settings.RegisterActivity;

import unnamed.AccountLoginBase;
import unnamed.FacebookLoginHelper;
import unnamed.LoginConfig;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class CommentLoginActivity extends HipuBaseActivity implements AccountLoginBase.Callback {
	public static final String TAG = CommentLoginActivity.class.getSimpleName();

	AccountLoginBase loginHandler = null;
	private View progressView;
	/**
	 * Account in the session when the screen opened; it is the baseline both result paths compare
	 * against to detect a user change.
	 */
	UserAccount account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set while the base class's onCreate
		// runs.
		pageName = "uiCommentLogin";

		super.onCreate(savedInstanceState);

		// Set after super.onCreate, so any value assigned during the base onCreate is overwritten
		// with false.
		resumed = false;

		setContentView(R.layout.particle_comment_login_layout);

		account = SessionManager.getInstance().getAccount();
		UserActionLogger.logEvent("PageCommentLogin");
	}

	@Override
	public final void onResult(int result) {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}

		if ((loginHandler != null) && (result == 0)) {
			// login
			UserAccount newAccount = SessionManager.getInstance().getAccount();
			// Different ids mean another user now holds the session, so local data is cleared and
			// the caller is told through the extra.
			if (account.userId != newAccount.userId) {
				UserAccount.clearAppData();

				Intent intent = new Intent();
				intent.putExtra("AccountChanged", true);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}

			// Reset on each successful login that comes through the helper.
			PreferenceUtils.putBoolean("xiaomi_use_oauth", false);
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bot);
		} else {
			if (result != -2) {
				ToastUtil.showToast(R.string.operation_fail, false);
			}
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bot);
		}
	}

	public void onYidianLogin(View view) {
		Intent intent = new Intent(CommentLoginActivity.this, RegisterActivity.class);
		intent.putExtra("from", "comment");
		// Request code 101 is matched in onActivityResult, which logs it as "login_result".
		startActivityForResult(intent, 101);
		UserActionLogger.logLogin("yidian", TAG);
	}

	public void onCancel(View view) {
		onBackPressed();
	}

	public void onFacebookLogin(View view) {
		// A new helper is made on each tap, with this activity as its callback, so onResult runs
		// when it finishes.
		loginHandler = new FacebookLoginHelper(this);
		loginHandler.callback = this;

		// Success is forwarded to the current helper. Cancel and error do nothing here, so no
		// onResult follows from them.
		LoginManager.getInstance().registerCallback(HipuApplication.getInstance().getCallbackManager(),
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if ((loginHandler != null)
								&& (loginHandler instanceof FacebookLoginHelper)) {
							((FacebookLoginHelper) loginHandler).onFacebookLogin(loginResult);
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}
				});
		LoginManager.getInstance().logInWithReadPermissions(this, LoginConfig.loginPermissions);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_bot);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the Facebook callback manager, so the login started in
		// onFacebookLogin can reach the callback registered there.
		HipuApplication.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		// Codes 101 to 104 are handled; of these, only 101 is launched from this screen.
		if (requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 104) {
			// Other result codes skip logging but still reach the success check below, which acts
			// only on RESULT_OK.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				ContentValues contentValues = new ContentValues();

				if (resultCode == RESULT_OK) {
					contentValues.put("loginResult", "success");
				} else {
					contentValues.put("loginResult", "failed");
				}

				switch (requestCode) {
				case 101:
					UserActionLogger.logEventWithValues("login_result", TAG,
							contentValues);
					break;
				case 102:
					UserActionLogger.logEventWithValues("register_result",
							TAG, contentValues);
					break;
				case 103:
					UserActionLogger.logEventWithValues("mobile_login_result",
							TAG, contentValues);
					break;
				case 104:
					UserActionLogger.logEventWithValues("mobile_register_result",
							TAG, contentValues);
					break;
				}
			}
			if (resultCode == RESULT_OK) {
				UserAccount newAccount = SessionManager.getInstance().getAccount();
				// Here a null baseline account is treated like an unchanged user.
				if ((account != null) && (account.userId != newAccount.userId)) {
					UserAccount.clearAppData();

					Intent intent = new Intent();
					intent.putExtra("AccountChanged", true);
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}

				finish();
				overridePendingTransition(0, R.anim.slide_out_to_bot);
			}
		}
	}

}
