package unnamed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

	@Test
	public void newerClientUpdateFromGetInfoShowsTheUpdateNotice() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new GuestLogin(host).createGuest(false);
		assertNotNull(MediaTests.waitFor(() -> SessionManager.getInstance().getAccount().userId > 0 ? true : null));
		// the first-start guide has been passed, as after its sign-in
		PreferenceUtils.putBoolean("login_finished", true);
		HipuApplication.getInstance().showGuide = false;
		Robolectric.buildActivity(NavibarHomeActivity.class).setup();
		// the home screen syncs the guest's channels with user/get-info
		AlertDialog notice = MediaTests.waitFor(() -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d.isShowing() ? d : null;
		});
		System.err.println("DBG broadcasts=" + org.robolectric.Shadows.shadowOf(HipuApplication.getInstance()).getBroadcastIntents() + " dist=" + LogEvent.getDistributionChannel() + " upd=" + UpgradeManager.getInstance().latestVersion + " note=" + UpgradeManager.getInstance().releaseNote + " pv=" + PreferenceUtils.getString("client_update_prompted_ver") + " recv=" + org.robolectric.Shadows.shadowOf(HipuApplication.getInstance()).getReceiversForIntent(new android.content.Intent("com.jalrelia.yidian.client_update")) + " inst=" + com.jalrelia.yidian.ui.navibar.NavibarHomeActivity.class.getName() + " dlg=" + ShadowAlertDialog.getLatestDialog());
		assertNotNull("no update notice", notice);
		org.junit.Assert.assertEquals("Version 1.1 is available", shadowOf(notice).getTitle().toString());
		org.junit.Assert.assertEquals("Pictures open faster and videos play in the feed.", shadowOf(notice).getMessage().toString());
	}

	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
