package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How BaseApiTask reads a reply, against a socket the test opens and answers. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiTaskTest {

	private ServerSocket server;
	/** Request lines seen, e.g. "GET /Website/interact/like-news?... HTTP/1.1". */
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void open() throws Exception {
		server = new ServerSocket(0);
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	/** Answers every request with the status, Date header and body given. */
	private void answer(final int status, final Date date, final String body) {
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
						synchronized (requests) {
							requests.add(in.readLine());
						}
						while (!in.readLine().isEmpty()) {
						}
						SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
						http.setTimeZone(TimeZone.getTimeZone("GMT"));
						byte[] data = body.getBytes(StandardCharsets.UTF_8);
						OutputStream out = socket.getOutputStream();
						out.write(("HTTP/1.1 " + status + " X\r\nDate: " + http.format(date) + "\r\nContent-Type: application/json\r\n"
								+ "Content-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						out.write(data);
						socket.close();
					}
				} catch (Exception closed) {
				}
			}
		}).start();
	}

	/** Sends a like for document d1 to the test's socket and returns the request once its listener ran. */
	private LikeNewsRequest like() throws Exception {
		final LikeNewsRequest[] done = new LikeNewsRequest[1];
		LikeNewsRequest task = new LikeNewsRequest(new TaskListener() {
			public void onTaskDone(Task t) {
				done[0] = (LikeNewsRequest) t;
			}

			public void onCancel() {
			}
		}, (byte) 0);
		task.setLikeParams("d1", "", 0, 1, false, "");
		task.request.baseUrl = "http://127.0.0.1:" + server.getLocalPort() + "/Website/";
		task.waitForSession();
		for (long end = System.currentTimeMillis() + 20000; done[0] == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done[0] != null);
		return done[0];
	}

	@Test
	public void statusSuccessIsSuccessWhateverTheCodeAndTheDateHeaderSetsTheServerClock() throws Exception {
		SessionManager.getInstance().syncTime = 0;
		answer(200, new Date(System.currentTimeMillis() - 3600000L), "{\"status\":\"success\",\"code\":5,\"like\":1}");
		LikeNewsRequest task = like();
		assertTrue(task.response.success);
		assertEquals(0, task.response.code);
		assertEquals(1, task.likeStatus);
		// the device runs an hour ahead of the server
		long offset = SessionManager.getInstance().syncTime;
		assertTrue(String.valueOf(offset), offset > 3590000L && offset < 3700000L);

		// the request's own params, no empty ones, then the common ones
		String line = requests.get(0);
		assertTrue(line, line.startsWith("GET /Website/interact/like-news?"));
		assertTrue(line, line.contains("docid=d1&") && line.contains("data_type=1&") && line.contains("in_content=false&"));
		assertFalse(line, line.contains("impid"));
		assertTrue(line, line.contains("appid=YOUR_APP_ID&") && line.contains("platform=1&") && line.contains("cv="));
		assertTrue(line, line.contains("&version=010931&net=2g ") || line.contains("&version=010931&net=wifi "));
	}

	@Test
	public void failureCodeReachesTheListenerUnparsed() throws Exception {
		answer(200, new Date(), "{\"status\":\"failed\",\"code\":2,\"reason\":\"no such document\",\"like\":1}");
		LikeNewsRequest task = like();
		assertFalse(task.response.success);
		assertEquals(2, task.response.code);
		assertEquals(0, task.likeStatus);
	}

	@Test
	public void httpErrorIsTriedTwiceThenFailsTheTask() throws Exception {
		answer(503, new Date(), "busy");
		LikeNewsRequest task = like();
		assertEquals(2, requests.size());
		assertEquals(800, task.getResult().code);
		assertFalse(task.response.success);
	}
}
