package com.jalrelia.yidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	@Test
	public void installReferrerReachesServerWithItsFields() throws Exception {
		final String source = "ads" + UUID.randomUUID().toString().substring(0, 8);
		String referrer = "msource=" + source + "&campid=c77&zip=94103&fromid=c_tech";
		HipuApplication app = HipuApplication.getInstance();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));

		String records = MediaTests.waitFor(() -> {
			String log = MediaTests.serverLog("records.log");
			return log.contains("\"referrer\": \"" + referrer + "\"") && log.contains("\"msource\": \"" + source + "\"") ? log : null;
		});
		assertNotNull("the referrer did not reach user/set-referrer and user/set-media-source", records);
		assertEquals("94103", app.deeplinkPostCode);
		assertEquals("c_tech", app.extraId);
	}
}
