/*
 * Receives the AppsFlyer install-attribution callbacks for the application it is given. On loaded
 * data it logs every attribute, sets the application's media source from the install status, then
 * hands the whole map to a conversion task and to the analytics custom dimensions. A failure is
 * only logged, and the two open-attribution callbacks do nothing.
 */
package com.jalrelia.yidian;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import unnamed.SetConversionTask;
import unnamed.AnalyticsTracker;
import unnamed.Logger;

public final class HipuApplication$4 implements AppsFlyerConversionListener {
	final HipuApplication application;
	
	public HipuApplication$4(HipuApplication application){
		this.application=application;
	}
	@Override
	public final void onInstallConversionFailure(String error) {
		Logger.log(HipuApplication.tag, "error getting conversion data: " + error);

	}

	@Override
	public final void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		for (final String key : conversionData.keySet()) {
			Logger.log(HipuApplication.tag, "attribute: " + key + " = " + conversionData.get(key));
		}
		// A missing "af_status", or any value other than these two, leaves the media source as it
		// is. The conversion data is still reported below.
		final String status = conversionData.get("af_status");
		if (status != null) {
			if (status.equals("Non-organic")) {
				application.setMediaSource(conversionData.get("media_source"));
			}
			else if (status.equals("Organic")) {
				application.setMediaSource("organic");
			}
		}
		final SetConversionTask conversionReportTask = new SetConversionTask((byte) 0);
		conversionReportTask.setConversion(conversionData);
		conversionReportTask.waitForSession();
		AnalyticsTracker.trackCustomDimensions(conversionData);
	}

	@Override
	public final void onAppOpenAttribution(Map<String, String> attributionData) {
	}

	@Override
	public final void onAttributionFailure(String error) {
	}
}
