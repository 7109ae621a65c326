package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.test.InternalVersionInfoActivity;
import com.jalrelia.yidian.test.MainTestActivity;
import com.jalrelia.yidian.test.TestScreenActivity;
import com.jalrelia.yidian.ui.guide.NormalLoginActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.search.SearchChannelActivity;
import com.jalrelia.yidian.ui.widgets.FontSizeSelectListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PreferenceUtils;
import unnamed.SidebarAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static int sidebarRow(ListView list, int itemId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((SidebarAdapter.SidebarItem) list.getAdapter().getItem(i)).id == itemId) {
				return i;
			}
		}
		throw new AssertionError("no sidebar row " + itemId);
	}

	static void clickSidebar(NavibarHomeActivity home, int itemId) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.measure(0, 0);
		drawer.layout(0, 0, 600, 4000);
		int row = sidebarRow(drawer, itemId);
		drawer.performItemClick(drawer.getChildAt(row), row, row);
	}

	@Test
	public void sidebarSettingsRowOpensSettingsAndFontSizeIsBroadcast() throws Exception {
		SettingsTestSupport.signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		clickSidebar(home, SidebarAdapter.ItemId.settings);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.fontSettingLine).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		FontSizeSelectListView sizes = (FontSizeSelectListView) shadowOf(dialog).getView();
		sizes.performItemClick(null, 3, 3);

		assertEquals(3, HipuApplication.getInstance().fontSize);
		assertEquals(3, PreferenceUtils.getInt("font_size"));
		boolean sent = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.jalrelia.yidian.news_activity.font_size_changed".equals(i.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void hiddenTestWordShowsTestRowThatOpensMainTestActivity() {
		SearchChannelActivity search = Robolectric.buildActivity(SearchChannelActivity.class).setup().get();
		((android.widget.EditText) search.findViewById(R.id.edtKeyword)).setText("demo1234test");
		assertTrue(HipuApplication.getInstance().testUiEnabled);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.test).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainTestActivity.class.getName(), next.getComponent().getClassName());
		MainTestActivity test = Robolectric.buildActivity(MainTestActivity.class, next).setup().get();

		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertEquals("Version: 1.0\nChannel: direct", shownText(tapTestRow(test, 0, InternalVersionInfoActivity.class)));
		assertTrue(shownText(tapTestRow(test, 1, TestScreenActivity.class)).startsWith(dm.widthPixels + " x " + dm.heightPixels + " px\nDensity: " + dm.density));
		tapTestRow(test, 2, NormalLoginActivity.class);
	}

	private static Activity tapTestRow(MainTestActivity test, int row, Class<? extends Activity> opens) {
		ListView list = test.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 600, 4000);
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(opens.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(opens, next).setup().get();
	}

	private static String shownText(Activity screen) {
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}
}
