package unnamed;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.ui.lists.ContentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdCacheTest {

	@Test
	public void feedAdSlotStartsAnAdLoadForItsPlacement() throws Exception {
		Intent open = new Intent(HipuApplication.getInstance(), ContentListActivity.class)
				.putExtra("channelid", "c_food").putExtra("channelname", "Food").putExtra("source_type", 0);
		Robolectric.buildActivity(ContentListActivity.class, open).setup();

		final FacebookAdCache cache = FacebookAdCache.getInstance();
		PlacementAdLoader loader = MediaTests.waitFor(() -> {
			PlacementAdLoader l = cache.placements.get("1234567890_111");
			return l != null && l.lastLoadTime > 0 ? l : null;
		});
		assertNotNull("the feed's ad slot started no ad load", loader);
		assertNotNull(loader.adsManager);
	}
}
