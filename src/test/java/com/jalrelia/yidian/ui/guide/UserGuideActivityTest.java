package com.jalrelia.yidian.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.HipuWebViewActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LoginConfig;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.UserAccount;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

	private static Activity startGuide(Intent intent) {
		ActivityController<UserGuideActivity> controller = Robolectric.buildActivity(UserGuideActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void firstStartShowsGuideWithTermsPage() {
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		Activity guide = startGuide(next);
		TextView privacy = (TextView) guide.findViewById(R.id.fragment_user_guide_privacy);
		Spanned text = (Spanned) privacy.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		spans[0].onClick(privacy);
		Intent web = shadowOf(guide).getNextStartedActivity();
		assertEquals(HipuWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("file:///android_asset/agreement.html", web.getStringExtra("url"));
	}

	@Test
	public void guestButtonSignsInAndGoesOn() throws Exception {
		final Activity guide = startGuide(new Intent());
		// a carrier name with "&" reaches the server whole
		HipuApplication.getInstance().serviceProvider = "AT&T";
		guide.findViewById(R.id.fragment_user_guide_guest).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		}));
		UserAccount account = SessionManager.getInstance().getAccount();
		assertTrue(account.userId > 0);
		assertTrue(account.userName.startsWith("HG_"));
		// the stand-in answers with the guest's channels, so the code goes straight home
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(NavibarHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(PreferenceUtils.getBoolean("login_finished", false));
		assertTrue(MediaTests.serverLog("../server.log").contains("operator=AT%26T"));
	}

	@Test
	public void reloginReturnsToTheScreenBelow() throws Exception {
		final Activity guide = startGuide(new Intent().putExtra("relogin", true));
		guide.findViewById(R.id.fragment_user_guide_guest).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void loginAgainBroadcastReopensTheGuideOverAPlainScreen() {
		// NormalLoginActivity is one of the screens on HipuBaseActivity
		NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
		HipuApplication.getInstance().sendLoginAgainBroadcast();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("relogin", false));
	}

	@Test
	public void facebookSignInReachesServerAndOnboarding() throws Exception {
		final Activity guide = startGuide(new Intent());
		guide.findViewById(R.id.fragment_user_guide_facebook).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult sdk = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", sdk.intent.getComponent().getClassName());

		// what the SDK hands back to the activity after Facebook's own sign-in
		// a Facebook user the stand-in has not seen yet (it keeps its users between runs)
		String uid = String.valueOf(System.currentTimeMillis());
		AccessToken token = new AccessToken("fb-token-1", "0", uid, LoginConfig.loginPermissions,
				Collections.<String>emptyList(), null, new Date(System.currentTimeMillis() + 3600000L), null);
		Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
		java.lang.reflect.Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class,
				java.util.Set.class, DefaultAudience.class, String.class, String.class);
		newRequest.setAccessible(true);
		Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK,
				new java.util.HashSet<String>(LoginConfig.loginPermissions), DefaultAudience.FRIENDS, "0", "auth");
		java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
		tokenResult.setAccessible(true);
		Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
				(android.os.Parcelable) tokenResult.invoke(null, request, token));
		shadowOf(guide).receiveResult(sdk.intent, Activity.RESULT_OK, data);

		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		}));
		UserAccount account = SessionManager.getInstance().getAccount();
		assertTrue(account.userId > 0);
		assertEquals(uid, account.thirdPartyUid);
		// a fresh Facebook user is shown onboarding, with the pages fetched from the stand-in
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(SessionManager.getInstance().getCurrentUserData().sections.isEmpty());
	}

}
