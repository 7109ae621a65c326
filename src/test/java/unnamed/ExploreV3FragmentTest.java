package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnItem;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreV3FragmentTest {
	@Test
	public void exploreTabShowsTheRecommendedChannelsAndFollowsOne() throws Exception {
		ChannelsTestSupport.signInAsGuest();
		final NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().visible().get();
		home.findViewById(R.id.tab_explore).performClick();
		ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof ExploreV3Fragment;
			}
		});
		final ExploreV3Fragment explore = (ExploreV3Fragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_content);
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return explore.exploreData != null && explore.items.size() > 3;
			}
		}));
		// Rows: header carousel, section marker, recommended header, then the channels the guest
		// does not follow, News first: Science.
		ListView list = (ListView) explore.rootView.findViewById(R.id.listView);
		ExploreCardRecChnItem row = (ExploreCardRecChnItem) list.getAdapter().getView(3, null, list);
		assertEquals("Science", row.channelName.getText().toString());

		row.subscribeButton.performClick();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getCurrentUserData().hasChannel("c_science");
			}
		}));

		// Back returns to the channel feed with its tabs.
		home.onBackPressed();
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frag_content);
				return shown instanceof NaviChannelFragment && shown.isVisible()
						&& ((NaviChannelFragment) shown).channelAdapter.getChannelFragment(0) != null;
			}
		}));
	}
}
