package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrelia.yidian.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SessionManager;
import unnamed.UserAccount;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivityTest {
	@Test
	public void pickedPictureIsCroppedUploadedAndItsUrlKept() throws Exception {
		SettingsTestSupport.signInAsGuest();
		final String before = SessionManager.getInstance().getAccount().profileUrl;
		ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();

		profile.findViewById(R.id.profile_img).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsv_choices);
		choices.performItemClick(null, 0, 0); // gallery
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, SettingsTestSupport.pickedPicture(profile, "avatar-src.png"));

		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
		shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UserAccount account = SessionManager.getInstance().getAccount();
				return account.profileUrl != null && !account.profileUrl.equals(before);
			}
		}));
		String url = SessionManager.getInstance().getAccount().profileUrl;
		assertTrue(url, url.contains("/upload/profile_"));
		assertNotEquals(null, UserAccount.loadAccount().profileUrl);
		assertEquals(url, UserAccount.loadAccount().profileUrl);
	}
}
