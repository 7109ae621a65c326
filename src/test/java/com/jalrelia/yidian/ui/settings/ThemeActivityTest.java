package com.jalrelia.yidian.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ParticleThemes;
import unnamed.PreferenceUtils;
import unnamed.SidebarAdapter;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
	@Test
	public void themeChangeRestartsHomeInThatTheme() throws Exception {
		SettingsTestSupport.signInAsGuest();
		NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
		SettingsActivityTest.clickSidebar(home, SidebarAdapter.ItemId.theme);
		ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), forResult.intent.getComponent().getClassName());

		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, forResult.intent).setup().get();
		ListView list = (ListView) themes.findViewById(R.id.theme_listview);
		int red = java.util.Arrays.asList(ParticleThemes.themes).indexOf(ParticleThemes.ParticleTheme.RED);
		list.performItemClick(null, red, red);
		themes.onBackPressed();
		assertEquals(100, shadowOf(themes).getResultCode());
		assertEquals("Red", PreferenceUtils.getString("theme"));

		shadowOf(home).receiveResult(forResult.intent, shadowOf(themes).getResultCode(), null);
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(NavibarHomeActivity.class.getName(), restart.getComponent().getClassName());
		NavibarHomeActivity again = Robolectric.buildActivity(NavibarHomeActivity.class, restart).setup().get();
		TypedValue primary = new TypedValue();
		again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(again.getResources().getColor(R.color.particle_control_red), primary.data);
		assertEquals(ParticleThemes.ParticleTheme.RED, HipuApplication.getInstance().theme);
	}
}
