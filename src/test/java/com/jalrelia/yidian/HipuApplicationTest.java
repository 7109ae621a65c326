package com.jalrelia.yidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HipuApplicationTest {
	@Test
	public void applicationStartsAndLauncherIsDeclared() {
		final Application app = RuntimeEnvironment.getApplication();
		assertSame(app, HipuApplication.getInstance());
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals("com.jalrelia.yidian.ui.navibar.NavibarHomeActivity", launch.getComponent().getClassName());
	}
}
