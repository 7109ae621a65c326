package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LikeNewsRequest;
import unnamed.SessionManager;
import unnamed.SidebarAdapter;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSearchActivityTest {

	/** What the stand-in counts as this account's liked documents. */
	private static int likedOnServer() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.newsfeed.example/Website/interact/get-like?last_ts=0")
				.openConnection();
		conn.setRequestProperty("Cookie", SessionManager.getInstance().cookie);
		InputStream in = conn.getInputStream();
		JSONObject reply = new JSONObject(new Scanner(in).useDelimiter("\\A").next());
		in.close();
		return reply.getInt("total");
	}

	@Test
	public void likedArticleIsListedAndBulkUnlikeRemovesItOnTheServer() throws Exception {
		SettingsTestSupport.signInAsGuest();
		LikeNewsRequest like = new LikeNewsRequest(null, (byte) 0);
		like.setLikeParams("n101", "c_tech", 10, 9, false, null);
		like.waitForSession();
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return likedOnServer() == 1;
			}
		}));

		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		SettingsActivityTest.clickSidebar(home, SidebarAdapter.ItemId.favorite);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FavoriteSearchActivity.class.getName(), next.getComponent().getClassName());
		final FavoriteSearchActivity favorites = Robolectric.buildActivity(FavoriteSearchActivity.class, next).setup().get();
		final ListView list = (ListView) favorites.findViewById(R.id.lsv_db_list);
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		}));
		list.measure(0, 0);
		list.layout(0, 0, 600, 2000);
		assertEquals("Pocket solar charger runs a phone for two days",
				((TextView) list.getChildAt(0).findViewById(R.id.news_title)).getText().toString());

		shadowOf(favorites).clickMenuItem(R.id.edit);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(favorites.findViewById(R.id.btn_delete).isEnabled());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// a tap reaches the button only while it is enabled
		shadowOf(favorites.<android.view.View>findViewById(R.id.btn_delete)).checkedPerformClick();
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return likedOnServer() == 0;
			}
		}));
		assertEquals(0, list.getAdapter().getCount());
	}
}
