package com.jalrelia.yidian.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.jalrelia.yidian.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChannelsTestSupport;
import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest {

	@Test
	public void tokenRefreshBindsTheTokenOnTheServerAndSubscribesTheTopic() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// the token bound before this refresh
		String previous = "GCPPold" + System.nanoTime();
		PreferenceUtils.putString("push_token_gcm", previous);
		Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent(app, GcmInstanceIDListenerService.class))
				.create().startCommand(0, 1);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(GcmRegistrationIntentService.class, registration).create().startCommand(0, 2);

		final String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
		// The bind answer is handled only when the stand-in accepted it.
		assertTrue(ChannelsTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtils.getLong("gcm_push_bind") > 0;
			}
		}));
		assertEquals("GCPP" + token, PreferenceUtils.getString("push_token_gcm"));
		String serverLog = new String(Files.readAllBytes(new File("stubs/server/out/server.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(serverLog.contains("new_token=GCPP" + token));
		assertTrue(serverLog.contains("old_token=" + previous));
		// The raw token is subscribed to the global topic.
		assertTrue(app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).contains(
				"token|" + token + "|/topics/global"));
	}
}
