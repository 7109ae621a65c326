package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.jalrelia.yidian.ui.settings.SettingsTestSupport;

/** Shared steps of the channel-area tests (not a test itself). */
public final class ChannelsTestSupport {
	private ChannelsTestSupport() {
	}

	/**
	 * Runs the main looper's tasks, delayed ones too, until the condition holds, for at most
	 * about 10 s.
	 */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Signs in as a guest on the server stand-in, which gives the guest its default channels. */
	public static void signInAsGuest() throws Exception {
		SettingsTestSupport.signInAsGuest();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData() != null
						&& !SessionManager.getInstance().getCurrentUserData().getChannels().isEmpty();
			}
		}));
	}

	/** Ids of the user's channels as the app keeps them. */
	public static String ids() {
		StringBuilder sb = new StringBuilder();
		for (Channel c : SessionManager.getInstance().getCurrentUserData().getChannels()) {
			sb.append(c.id).append(',');
		}
		return sb.toString();
	}

	/** Asks the stand-in for the user's channels, as the app's sync does, and returns their ids. */
	public static String serverIds() throws Exception {
		final GetUserInfoTask[] done = new GetUserInfoTask[1];
		final GetUserInfoTask task = new GetUserInfoTask(new TaskListener() {
			public void onTaskDone(Task t) {
				done[0] = (GetUserInfoTask) t;
			}

			public void onCancel() {
			}
		}, (byte) 0);
		task.waitForSession();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		}));
		StringBuilder sb = new StringBuilder();
		for (Channel c : done[0].channels) {
			sb.append(c.id).append(',');
		}
		return sb.toString();
	}
}
