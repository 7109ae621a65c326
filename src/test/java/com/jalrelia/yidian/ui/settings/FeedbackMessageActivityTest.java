package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChatMessageStore;
import unnamed.Message2;
import unnamed.SidebarAdapter;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageActivityTest {

	/** Lets the poller's delayed polls run (fake clock) until the chat shows the text, for ~10 s. */
	private static boolean chatShows(ListView list, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
				Message2 msg = ChatMessageStore.fromCursor((Cursor) list.getAdapter().getItem(row));
				if (msg.text != null && msg.text.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void textAndScreenshotReachTheServerAndTheAnswersShow() throws Exception {
		SettingsTestSupport.signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		SettingsActivityTest.clickSidebar(home, SidebarAdapter.ItemId.feedback);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedbackMessageActivity.class.getName(), next.getComponent().getClassName());
		FeedbackMessageActivity chat = Robolectric.buildActivity(FeedbackMessageActivity.class, next).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.lsv_message);

		((EditText) chat.findViewById(R.id.edt_text)).setText("The font is too small");
		chat.findViewById(R.id.txv_send).performClick();
		assertTrue(chatShows(list, "we got \"The font is too small\""));

		chat.findViewById(R.id.imv_send_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, SettingsTestSupport.pickedPicture(chat, "screen.png"));
		chat.findViewById(R.id.txv_send).performClick();
		assertTrue(chatShows(list, "we got your picture"));
		assertEquals(4, list.getAdapter().getCount());
	}
}
