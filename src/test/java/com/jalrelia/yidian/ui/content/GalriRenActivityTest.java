package com.jalrelia.yidian.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.comment.RelatedChannelCard;
import com.jalrelia.yidian.ui.settings.AboutActivity;
import com.jalrelia.yidian.ui.settings.RegisterActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Channel;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class GalriRenActivityTest {

	/** Registers a new account through the app's own register screen. */
	public static void signIn(String email) throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("from", "comment")).setup().get();
		((EditText) register.findViewById(R.id.email)).setText(email);
		((EditText) register.findViewById(R.id.password)).setText("secret12");
		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		}));
		assertTrue(!SessionManager.getInstance().getAccount().isGuest());
	}

	/** Asks the stand-in with the session cookie of the app. */
	public static JSONObject api(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/" + pathAndQuery).openConnection();
		c.setRequestProperty("Cookie", SessionManager.getInstance().cookie);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	static GalriRenActivity openArticle(String docId) throws Exception {
		final GalriRenActivity activity = Robolectric.buildActivity(GalriRenActivity.class,
				new Intent().putExtra("docid", docId).putExtra("quick_view", true)).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.news != null && activity.news.content != null
						&& activity.pagerAdapter.quickViewFragment.webView != null;
			}
		}));
		return activity;
	}

	@Test
	public void articleOpensWithTheStandInContent() throws Exception {
		GalriRenActivity activity = openArticle("n101");
		String page = shadowOf(activity.pagerAdapter.quickViewFragment.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Pocket solar charger runs a phone for two days"));
		assertTrue(page.contains("A folding solar panel the size of a wallet"));
	}

	@Test
	public void likeReachesTheStandIn() throws Exception {
		signIn("like-" + System.nanoTime() + "@example.com");
		GalriRenActivity activity = openArticle("n102");
		activity.findViewById(R.id.button_like).performClick();
		assertTrue(activity.news.liked);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("interact/get-like?last_ts=0&count=100").getInt("total") == 1;
			}
		}));
		assertEquals("n102", api("interact/get-like?last_ts=0&count=100").getJSONArray("result").getJSONObject(0).getString("docid"));
	}

	@Test
	public void followFromRelatedChannelCardAddsTheChannel() throws Exception {
		signIn("follow-" + System.nanoTime() + "@example.com");
		GalriRenActivity activity = openArticle("n101");
		final View card = findCard(activity.pagerAdapter.quickViewFragment.bottomListView);
		assertNotNull(card);
		card.findViewById(R.id.subscribeBtn).performClick();
		final Channel tech = new Channel();
		tech.id = "c_tech";
		tech.name = "Technology";
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().containsChannel(tech);
			}
		}));
		JSONArray channels = api("user/get-info").getJSONArray("user_channels");
		boolean onServer = false;
		for (int i = 0; i < channels.length(); i++) {
			onServer |= "c_tech".equals(channels.getJSONObject(i).getString("id"));
		}
		assertTrue(onServer);
	}

	private static View findCard(android.widget.ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof RelatedChannelCard) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void followFromTheArticleTagButtonAddsItsChannel() throws Exception {
		signIn("tag-" + System.nanoTime() + "@example.com");
		final GalriRenActivity activity = openArticle("n111");
		final View follow = activity.findViewById(R.id.follow_channel_btn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follow.getVisibility() == View.VISIBLE;
			}
		}));
		follow.performClick();
		final Channel science = new Channel();
		science.id = "c_science";
		science.name = "Science";
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().containsChannel(science);
			}
		}));
		assertTrue(api("user/get-info").getJSONArray("user_channels").toString().contains("\"c_science\""));
	}

	@Test
	public void bridgeGetAndPostReachTheStandInAndReturnToThePagesCallback() throws Exception {
		GalriRenActivity activity = openArticle("n101");
		final WebView page = activity.pagerAdapter.quickViewFragment.webView;
		QuickViewFragment.EnhancedJsInterface bridge = (QuickViewFragment.EnhancedJsInterface) shadowOf(page).getJavascriptInterface("container");
		bridge.get("onPoll", "http://newsportal.example/poll?id=7");
		String got = waitFor(new Callable<String>() {
			public String call() {
				String url = shadowOf(page).getLastLoadedUrl();
				return url != null && url.startsWith("javascript:i_callback('onPoll',") ? url : null;
			}
		});
		assertNotNull(got);
		assertTrue(got.contains("\"method\": \"GET\"") && got.contains("\"path\": \"/poll\"") && got.contains("\"id\": \"7\""));
		bridge.post("onVote", "https://newsmirror.example/vote", "choice=2");
		String sent = waitFor(new Callable<String>() {
			public String call() {
				String url = shadowOf(page).getLastLoadedUrl();
				return url != null && url.startsWith("javascript:i_callback('onVote',") ? url : null;
			}
		});
		assertNotNull(sent);
		assertTrue(sent.contains("\"method\": \"POST\"") && sent.contains("\"body\": \"choice=2\""));
	}

	@Test
	public void webPageAndAboutOpen() throws Exception {
		signIn("web-" + System.nanoTime() + "@example.com");
		HipuWebViewActivity web = Robolectric.buildActivity(HipuWebViewActivity.class,
				new Intent().putExtra("url", "http://www.app.example/n/n101/")).setup().get();
		assertEquals("http://www.app.example/n/n101/", shadowOf(web.webView).getLastLoadedUrl());
		// The session id goes to the bridge only while an allowed host's page is shown.
		shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "http://www.app.example/n/n101/", null);
		assertNull(web.new WebAppInterface().getSid());
		shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://newsportal.example/poll", null);
		assertEquals(SessionManager.getInstance().cookie.replace("JSESSIONID=", ""), web.new WebAppInterface().getSid());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("Version"));
	}
}
