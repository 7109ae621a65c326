package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
