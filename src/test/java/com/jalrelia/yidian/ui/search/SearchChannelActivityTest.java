package com.jalrelia.yidian.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.ui.tag.TagView;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Channel;
import unnamed.ChannelsTestSupport;
import unnamed.NewsItem2;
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

	@Test
	public void aSiteOfTheResultsOpensThatSitesArticles() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		SearchChannelActivity search = Robolectric.buildActivity(SearchChannelActivity.class).setup().visible().get();
		final ListView hints = (ListView) search.findViewById(R.id.hintList);
		((EditText) search.findViewById(R.id.edtKeyword)).setText("circuit");
		final TagView sites = (TagView) hints.getAdapter().getView(0, null, hints).findViewById(R.id.hint_header_sites);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sites.getChildCount() > 0;
			}
		}));
		sites.getChildAt(0).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		final ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, open).setup().visible().get();
		final NewsListView[] news = new NewsListView[1];
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				news[0] = MediaTests.find(list.getWindow().getDecorView(), NewsListView.class);
				return news[0] != null && news[0].dataSource != null && news[0].dataSource.getNewsList() != null
						&& news[0].dataSource.getNewsList().size() == 2;
			}
		}));
		for (NewsItem2 item : news[0].dataSource.getNewsList()) {
			assertEquals("Daily Circuit", item.source);
		}
	}
}
