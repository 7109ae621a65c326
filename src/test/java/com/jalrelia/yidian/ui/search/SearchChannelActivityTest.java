package com.jalrelia.yidian.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.lists.ContentListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Channel;
import unnamed.ChannelsTestSupport;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {
	@Test
	public void searchingAWordListsMatchingChannelsAndOneCanBeFollowed() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		SearchChannelActivity search = Robolectric.buildActivity(SearchChannelActivity.class).setup().visible().get();
		final ListView hints = (ListView) search.findViewById(R.id.hintList);
		((EditText) search.findViewById(R.id.edtKeyword)).setText("scien");
		// The header row offering the typed word comes first, then the stand-in's channels.
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hints.getAdapter().getCount() > hints.getHeaderViewsCount();
			}
		}));
		Channel science = (Channel) hints.getAdapter().getItem(hints.getHeaderViewsCount());
		assertEquals("Science", science.name);

		View row = hints.getAdapter().getView(hints.getHeaderViewsCount(), null, hints);
		assertEquals("Science", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		row.performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());

		ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();
		list.onBookChannel(null);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().hasChannel("c_science");
			}
		}));
		assertTrue(ChannelsTestSupport.serverIds().contains("c_science,"));
	}
}
