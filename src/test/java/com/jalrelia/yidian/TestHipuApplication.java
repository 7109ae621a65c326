package com.jalrelia.yidian;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of HipuApplication in every test (its "Test" + application class
 * convention). The only difference: the device's advertising-id service, which the Facebook SDK
 * binds to at start, is declared absent, as on a device without Play services; Robolectric would
 * otherwise connect it with a null binder and the SDK fails on the main looper.
 */
public class TestHipuApplication extends HipuApplication {
	@Override
	public void onCreate() {
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}
