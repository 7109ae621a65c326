package com.jalrelia.yidian.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.MediaTests;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ShareTarget;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

	private static final String TITLE = "Junior chess team heads to the nationals";

	@Test
	public void articleSharesByMailAndTwitter() throws Exception {
		Intent open = new Intent(HipuApplication.getInstance(), GalriRenActivity.class).putExtra("docid", "n123");
		final GalriRenActivity article = Robolectric.buildActivity(GalriRenActivity.class, open).setup().get();
		final Intent share = MediaTests.waitFor(() -> {
			article.findViewById(R.id.button_share).performClick();
			return shadowOf(article).getNextStartedActivity();
		});
		assertEquals(ShareAppActivity.class.getName(), share.getComponent().getClassName());

		Intent mail = pick(share, ShareTarget.MAIL);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.articles.example/n/n123?s=a4"));

		Intent tweet = pick(share, ShareTarget.TWITTER);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		Uri page = tweet.getData();
		assertEquals("https://twitter.com/intent/tweet", page.getScheme() + "://" + page.getAuthority() + page.getPath());
		assertEquals(TITLE + " http://www.articles.example/n/n123?s=a2", page.getQueryParameter("text"));
	}

	/** Opens the share sheet, taps the target's tile and returns what it started. */
	private static Intent pick(Intent share, ShareTarget target) {
		ShareAppActivity sheet = Robolectric.buildActivity(ShareAppActivity.class, share).setup().get();
		GridView grid = (GridView) sheet.findViewById(R.id.appGridView);
		int position = ShareTarget.getDefaultTargets().indexOf(target);
		grid.performItemClick(grid.getChildAt(position), position, position);
		assertTrue(sheet.isFinishing());
		return shadowOf(sheet).getNextStartedActivity();
	}
}
