package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalrelia.yidian.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class NicknameEditActivityTest {

	private static NicknameEditActivity openFromProfile() {
		ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
		profile.findViewById(R.id.nickname_line).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(NicknameEditActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NicknameEditActivity.class, next).setup().get();
	}

	@Test
	public void newNicknameIsSaved() throws Exception {
		SettingsTestSupport.signInAsGuest();
		final String name = "reader" + System.nanoTime() % 100000;
		final NicknameEditActivity edit = openFromProfile();
		((EditText) edit.findViewById(R.id.nickname)).setText(name);
		shadowOf(edit).clickMenuItem(R.id.edit);
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		}));
		assertEquals(name, SessionManager.getInstance().getAccount().nickname);
	}

	@Test
	public void tooShortAndTooLongNamesShowTheAllowedLength() throws Exception {
		SettingsTestSupport.signInAsGuest();
		NicknameEditActivity edit = openFromProfile();
		for (String name : new String[] {"ab", "abcdefghijklmnopqrstu"}) {
			((EditText) edit.findViewById(R.id.nickname)).setText(name);
			shadowOf(edit).clickMenuItem(R.id.edit);
			assertTrue(SettingsTestSupport.latestToast().contains("4 to 20 characters"));
		}
		assertFalse(edit.isFinishing());
	}

	@Test
	public void takenNicknameShowsTheCodesMessage() throws Exception {
		String taken = "taken" + System.nanoTime() % 100000;
		// another account holds the name on the stand-in
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/user/register?username="
				+ taken + "@example.org&password=pw").openConnection();
		InputStream in = conn.getInputStream();
		assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"status\": \"success\""));
		in.close();

		SettingsTestSupport.signInAsGuest();
		final NicknameEditActivity edit = openFromProfile();
		((EditText) edit.findViewById(R.id.nickname)).setText(taken);
		shadowOf(edit).clickMenuItem(R.id.edit);
		final String used = RuntimeEnvironment.getApplication().getString(R.string.nickname_used);
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return used.equals(SettingsTestSupport.latestToast());
			}
		}));
		assertFalse(edit.isFinishing());
	}
}
