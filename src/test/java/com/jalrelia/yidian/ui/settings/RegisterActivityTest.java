package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;
import unnamed.UserAccount;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private static RegisterActivity fill(String email, String password) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		return activity;
	}

	private static boolean finishes(final Activity activity) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String email = "reader" + System.nanoTime() + "@mail.example";
		RegisterActivity register = fill(email, "secret1");
		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(finishes(register));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		UserAccount account = SessionManager.getInstance().getAccount();
		assertEquals(email.toLowerCase(), account.userName);
		final int registeredId = account.userId;
		assertTrue(registeredId > 0);

		SessionManager.getInstance().setAccount(null);
		SessionManager.getInstance().setCookie(null);
		RegisterActivity login = fill(email, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(finishes(login));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(registeredId, SessionManager.getInstance().getAccount().userId);
	}

	@Test
	public void wrongPasswordIsShownOnThePasswordField() throws Exception {
		String email = "reader" + System.nanoTime() + "@mail.example";
		RegisterActivity register = fill(email, "secret1");
		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(finishes(register));

		final RegisterActivity login = fill(email, "secret2");
		login.findViewById(R.id.btnLogin).performClick();
		final TextView error = (TextView) login.findViewById(R.id.register_layout_password_error);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(login.getString(R.string.error_incorrect_password), error.getText().toString());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String email = "reader" + System.nanoTime() + "@mail.example";
		RegisterActivity register = fill(email, "secret1");
		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(finishes(register));

		final RegisterActivity again = fill(email, "");
		again.findViewById(R.id.forgotPasswd).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
		assertEquals(again.getString(R.string.reset_passwd_success), toast.getText().toString());
	}
}
