package com.jalrelia.yidian.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.settings.RegisterActivity;

import java.util.List;

import unnamed.AccountLoginBase;
import unnamed.ChannelGroup2;
import unnamed.FacebookLoginHelper;
import unnamed.GuestLogin;
import unnamed.LoginConfig;
import unnamed.OnboardingChannelTask;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.UserChannelConfig;
import unnamed.UserGuideFragment;

/**
 * First-start and sign-in screen: the guide slides with the guest, Facebook and email buttons.
 * Opened by the home screen while no sign-in has finished, and with "relogin" when the session
 * must be signed in again; then it returns to the screen below once signed in.
 */
public class UserGuideActivity extends HipuBaseFragmentActivity implements UserGuideFragment.LoginListener {
	private boolean relogin = false;
	private AccountLoginBase loginHandler = null;

	private AccountLoginBase.Callback loginListener = new AccountLoginBase.Callback() {
		@Override
		public void onResult(int result) {
			if (result == 0) {
				onSignedIn();
			} else {
				ToastUtil.showToast(R.string.operation_fail, false);
			}
		}
	};

	// The channels offered by onboarding, fetched when the account has none yet
	private TaskListener onboardingListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			OnboardingChannelTask onboardingTask = (OnboardingChannelTask) task;
			List<ChannelGroup2> pages = onboardingTask.pages;
			if (onboardingTask.getResult().isSuccess() && onboardingTask.response.success && pages != null && pages.size() > 0) {
				SessionManager.getInstance().getCurrentUserData().setSections(pages);
				startOnboarding();
			} else {
				goHome();
			}
		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_layout);
		relogin = getIntent().getBooleanExtra("relogin", false);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.user_guide_container, new UserGuideFragment()).commit();
		}
	}

	@Override
	public void onGuestLogin() {
		GuestLogin guestLogin = new GuestLogin(this);
		guestLogin.callback = loginListener;
		loginHandler = guestLogin;
		guestLogin.createGuest(false);
	}

	@Override
	public void onFacebookLogin() {
		loginHandler = new FacebookLoginHelper(this);
		loginHandler.callback = loginListener;

		LoginManager.getInstance().registerCallback(HipuApplication.getCallbackManager(),
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (loginHandler instanceof FacebookLoginHelper) {
							((FacebookLoginHelper) loginHandler).onFacebookLogin(loginResult);
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						ToastUtil.showToast(R.string.facebook_login_failed, false);
					}
				});
		LoginManager.getInstance().logInWithReadPermissions(this, LoginConfig.loginPermissions);
	}

	@Override
	public void onEmailLogin() {
		startActivityForResult(new Intent(this, RegisterActivity.class), 101);
		overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HipuApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			onSignedIn();
		}
	}

	private void onSignedIn() {
		if (relogin) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (HipuApplication.shouldShowOnboarding()) {
			UserChannelConfig userData = SessionManager.getInstance().getCurrentUserData();
			if (userData.sections != null && userData.sections.size() > 0) {
				startOnboarding();
			} else {
				new OnboardingChannelTask(onboardingListener).waitForSession();
			}
		} else {
			goHome();
		}
	}

	private void startOnboarding() {
		HipuApplication.setShowOnboarding(false);
		startActivity(new Intent(this, OnboardingActivity.class));
		finish();
	}

	private void goHome() {
		PreferenceUtils.putBoolean("login_finished", true);
		startActivity(new Intent(this, NavibarHomeActivity.class));
		finish();
	}
}
