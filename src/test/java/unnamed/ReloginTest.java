package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply with code 33 (session expired) makes BaseApiTask sign the stored account in again. */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

	@Test
	public void expiredSessionSignsInAgainSilently() throws Exception {
		// a code-33 reply before any account exists, as at first start, can send no login
		final GetUserInfoTask early = new GetUserInfoTask(null, (byte) 0);
		early.waitForSession();
		assertTrue(waitFor(() -> early.response != null && early.response.code == 33));
		new GuestLogin(null).createGuest(false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getAccount().userId > 0;
			}
		}));
		final int userId = SessionManager.getInstance().getAccount().userId;

		// the server no longer knows this session
		final String expired = "JSESSIONID=0000";
		SessionManager.getInstance().setCookie(expired);
		final LikeNewsRequest task = new LikeNewsRequest(null, (byte) 0);
		task.setLikeParams("n103", null, 0, 0, true, null);
		task.waitForSession();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task.response != null && !expired.equals(SessionManager.getInstance().cookie);
			}
		}));
		assertEquals(33, task.response.code);

		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/user/get-info").openConnection();
		connection.setRequestProperty("Cookie", SessionManager.getInstance().cookie);
		InputStream in = connection.getInputStream();
		String info = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(info, info.contains("\"code\": 0") && info.contains("\"userid\": " + userId));

		// a like sent after the login succeeds
		final LikeNewsRequest again = new LikeNewsRequest(null, (byte) 0);
		again.setLikeParams("n103", null, 0, 0, true, null);
		again.waitForSession();
		assertTrue(waitFor(() -> again.response != null && again.response.success));
	}
}
