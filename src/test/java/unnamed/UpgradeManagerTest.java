package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
		// a later channel sync (as after a sign-in or on the offline screen) brings the update
		ChannelManager.getInstance().requestSync();
		AlertDialog notice = MediaTests.waitFor(() -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d.isShowing() ? d : null;
		});
		assertNotNull("no update notice", notice);
		assertEquals("Version 1.1 is available", shadowOf(notice).getTitle().toString());
		assertEquals("Pictures open faster and videos play in the feed.", shadowOf(notice).getMessage().toString());
	}
}
