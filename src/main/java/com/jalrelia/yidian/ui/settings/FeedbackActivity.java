/*
 * Collects free-text feedback and a contact email and sends them as a ProxyFeedbackRequest, then
 * closes with a success toast. The email field is prefilled from a stored preference or, failing
 * that, from the account name when it looks like an address. On send, a typed email that differs
 * from the stored one is written back to preferences for the next visit.
 */
package com.jalrelia.yidian.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;

import unnamed.ProxyFeedbackRequest;
import unnamed.SessionManager;
import unnamed.UserAccount;
import unnamed.UserActionLogger;
import unnamed.ToastUtil;
import unnamed.PreferenceUtils;

public class FeedbackActivity extends HipuBaseActivity {

	private static final String TAG = FeedbackActivity.class.getSimpleName();

	TextView hintText = null;
	EditText feedbackEdit = null;
	EditText emailEdit = null;
	Button sendButton = null;

	/**
	 * currentEmail holds the prefilled address and is the last fallback at send time; savedEmail
	 * is the preference value as read in onCreate.
	 */
	String currentEmail = null;
	String savedEmail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "uiFeedback";
		super.onCreate(savedInstanceState);
		if (HipuApplication.applyStatusBarStyle(this)) {
			getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.navi_bar_bg));	
		}
		setContentView(R.layout.feedback_hipu_layout);
		feedbackEdit = (EditText)findViewById(R.id.feedback);
		emailEdit = (EditText)findViewById(R.id.email);
		sendButton = (Button)findViewById(R.id.btnSend);
		hintText = (TextView)findViewById(R.id.textView1);

		UserAccount account = SessionManager.getInstance().getAccount();
		savedEmail = PreferenceUtils.getString("feedback_email");
		if (TextUtils.isEmpty(savedEmail)) {
			if (account != null && account.userName.contains("@") && account.userName.contains(".")) {
				emailEdit.setText(account.userName);
				currentEmail = account.userName;
			}
		} else {
			emailEdit.setText(savedEmail);
			currentEmail = savedEmail;
		}
		UserActionLogger.logEvent("PageFeedback");
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Reports cancellation to the calling activity before the screen closes.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	public void onSend(View v) {
		String feedback = feedbackEdit.getText().toString();

		String email = emailEdit.getText().toString();
		// An empty field falls back to the account name, which is used for this send only and
		// never saved.
		if (TextUtils.isEmpty(email)) {
			UserAccount account = SessionManager.getInstance().getAccount();
			if (account != null) {
				email = account.userName;
			}
		} else {
			// The preference is written only for a new or changed address; savedEmail itself is
			// not updated because the screen finishes after a send.
			if (TextUtils.isEmpty(savedEmail) || !savedEmail.equals(email)) {
				PreferenceUtils.putString("feedback_email", email);
			}
		}

		if (feedback != null && feedback.length() > 0 ) {
			// Disabled at once so a second tap cannot submit the same feedback again while the
			// request is set up.
			sendButton.setEnabled(false);
			// If both the field and the account gave nothing, the prefilled address is used, which
			// may still be null.
			if (email == null || email.length() <= 0) {
				email = currentEmail;
			}
			ProxyFeedbackRequest request = new ProxyFeedbackRequest((byte) 0);
			request.feedback = feedback;
			request.username = email;
			addListener(request);
			request.waitForSession();
			ToastUtil.showToast(R.string.feedback_send_success, true);
			finish();
		} else {
			// Empty feedback only shows a prompt toast; the screen stays open and nothing is sent.
			ToastUtil.showToast("请填写反馈内容", false);
		}
	}
}
