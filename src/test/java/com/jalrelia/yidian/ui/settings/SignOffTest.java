package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.guide.UserGuideActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.GuestLogin;
import unnamed.MessageStore;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SignOffTest {

	@Test
	public void signOffClearsTheSessionAndReopensTheGuide() throws Exception {
		new GuestLogin(null).createGuest(false);
		for (long end = System.currentTimeMillis() + 10000; SessionManager.getInstance().getAccount().userId <= 0
				&& System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(SessionManager.getInstance().getAccount().userId > 0);
		// signed in and past the guide in this run
		PreferenceUtils.putBoolean("login_finished", true);
		HipuApplication.getInstance().showGuide = false;
		// a message is stored once, and signing off clears the stored messages
		assertTrue(MessageStore.saveMessage("m1", "{}"));
		assertFalse(MessageStore.saveMessage("m1", "{}"));

		ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
		profile.findViewById(R.id.btnSignOff).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(profile.isFinishing());
		assertEquals(-1, SessionManager.getInstance().getAccount().userId);
		assertFalse(PreferenceUtils.getBoolean("login_finished", false));
		assertTrue(HipuApplication.getInstance().signedOff);
		assertTrue(MessageStore.saveMessage("m1", "{}"));

		// back on the home screen, the guide takes over
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
	}
}
