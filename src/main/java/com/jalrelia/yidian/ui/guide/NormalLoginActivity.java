/*
 * Runs the general login screen, with login through RegisterActivity or through a Facebook helper
 * that reports to the inner loginListener. The account captured in onCreate is compared with the
 * session's account after success, to set RESULT_OK with or without "AccountChanged". Unlike a
 * success, a failure sets RESULT_CANCELED but leaves the screen open for another try. After a
 * RegisterActivity success, a channel sync is requested unless the request code is 104.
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
import unnamed.ChannelManager;
import unnamed.FacebookLoginHelper;
import unnamed.GuestIdentity;
import unnamed.LoginConfig;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class NormalLoginActivity extends HipuBaseActivity {
	private static final String TAG = NormalLoginActivity.class.getSimpleName();

	private AccountLoginBase loginHandler = null;
	/**
	 * Account in the session when the screen opened; both success paths compare its userId with
	 * the current account.
	 */
	private UserAccount account = null;

	/**
	 * The helper reports here rather than to the activity. Result 0 with a helper present is
	 * success; -2 fails silently, and other codes show operation_fail.
	 */
	private AccountLoginBase.Callback loginListener = new AccountLoginBase.Callback() {

		@Override
		public void onResult(int result) {
			if ((loginHandler != null) && (result == 0)) {
				// login
				UserAccount newAccount = SessionManager.getInstance().getAccount();
				if (account.userId != newAccount.userId) {
					UserAccount.clearAppData();

					Intent intent = new Intent();
					intent.putExtra("AccountChanged", true);
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}
				// The guest name is cleared only on this helper path, not after a RegisterActivity
				// login.
				GuestIdentity.clearGuestName();
				finish();
			} else {
				if (result != -2) {
					ToastUtil.showToast(R.string.operation_fail, false);
				}

				// The screen is not finished, so the user can try another login method.
				setResult(RESULT_CANCELED);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "uiNormalLogin";
		super.onCreate(savedInstanceState);
		// Called before setContentView, so whatever it applies is already in place when the layout
		// is inflated.
		HipuApplication.getInstance().applyTheme(this);
		setContentView(R.layout.particle_normal_login);

		account = SessionManager.getInstance().getAccount();

		UserActionLogger.logEvent("PageNormalLogin");
	}

	public void onYidianLogin(View view) {
		Intent intent = new Intent(NormalLoginActivity.this, RegisterActivity.class);
		// Request code 101 is logged as "login_result" in onActivityResult.
		startActivityForResult(intent, 101);
		UserActionLogger.logLogin("yidian", TAG);
	}

	public void onFacebookLogin(View view) {
		loginHandler = new FacebookLoginHelper(this);
		// The helper reports to loginListener, so results reach that inner callback.
		loginHandler.callback = loginListener;

		// Success goes to the current Facebook helper; cancel and error are ignored, so the screen
		// just stays open.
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
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook SDK can deliver its login result to the callback registered in
		// onFacebookLogin.
		HipuApplication.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 104) {
			// Other result codes skip the event but still reach the branch below.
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
				// A differing id means another user is now signed in: app data is cleared and the
				// caller gets the AccountChanged extra.
				if ((account.userId != newAccount.userId)) {
					UserAccount.clearAppData();

					Intent intent = new Intent();
					intent.putExtra("AccountChanged", true);
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}
				// Request code 104 (logged as mobile_register_result) finishes without a channel
				// sync; every other handled code requests one.
				if (requestCode != 104) {
					ChannelManager.getInstance().requestSync();
				}
				finish();
			} else {
				// Any non-OK result, not only RESULT_CANCELED, lands here and keeps the screen
				// open.
				setResult(RESULT_CANCELED);
			}
		}
	}

}
