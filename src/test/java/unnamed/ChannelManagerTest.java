package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
	@Test
	public void currentLocationChannelIsAddedAndRemoved() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		ChannelManager.getInstance().addCurrentLocation("sidebar", null);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel() != null;
			}
		}));
		final Channel local = SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel();
		assertTrue(ChannelsTestSupport.serverIds().contains(local.id + ","));

		ChannelManager.getInstance().removeChannels(null, local);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SessionManager.getInstance().getCurrentUserData().hasChannel(local.id);
			}
		}));
		assertTrue(!ChannelsTestSupport.serverIds().contains(local.id + ","));
	}

	@Test
	public void getInfoShowsTheLocalPageLikePopupOnHomeAndRegistersItsAdPlacements() throws Exception {
		// the install link carries the reader's zip, which get-info sends
		HipuApplication app = HipuApplication.getInstance();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "zip=40101"));
		shadowOf(Looper.getMainLooper()).idle();
		ChannelsTestSupport.signInAsGuest();
		ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != null && shown.isShowing() && shown.findViewById(R.id.like_view) != null;
			}
		}));
		assertEquals("Riverton Courier", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_view)).getText().toString());
		assertTrue(FacebookAdCache.getInstance().placements.containsKey("1234567890_111"));
		// the home screen's channel listeners go, so they do not sync under the other test
		home.pause().stop().destroy();
	}
}
