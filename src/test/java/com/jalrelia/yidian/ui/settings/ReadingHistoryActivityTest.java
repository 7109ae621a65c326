package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NewsDatabase;
import unnamed.SidebarAdapter;

@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryActivityTest {
	@Test
	public void readArticleIsListedAndClearingEmptiesTheHistory() throws Exception {
		SettingsTestSupport.signInAsGuest();
		Intent read = new Intent().putExtra("docid", "n102").putExtra("quick_view", true);
		Robolectric.buildActivity(GalriRenActivity.class, read).setup();
		assertTrue(SettingsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = NewsDatabase.queryHistory();
				try {
					return c.getCount() > 0;
				} finally {
					c.close();
				}
			}
		}));

		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		SettingsActivityTest.clickSidebar(home, SidebarAdapter.ItemId.history);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ReadingHistoryActivity.class.getName(), next.getComponent().getClassName());
		ReadingHistoryActivity history = Robolectric.buildActivity(ReadingHistoryActivity.class, next).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lsv_reading_history);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, history.findViewById(R.id.empty_view).getVisibility());

		shadowOf(history).clickMenuItem(R.id.clear_history);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
	}
}
