/*
 * Adds the shared device, time-zone and attribution parameters to a given ApiRequest, reading most
 * values from the HipuApplication singleton. LoginOtherAccountTask and RegisterTask call it.
 */
package unnamed;

import android.os.Build;

import com.jalrelia.yidian.HipuApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public final class CommonParamsHelper
{
    public static void addCommonParams(final ApiRequest apiRequest) {
        final HipuApplication instance = HipuApplication.getInstance();
        final String analyticsUserId = instance.analyticsUserId;
        // campid, msource and deferredLink are added only when their source value is non-null;
        // every other parameter is always added.
        if (analyticsUserId != null) {
            apiRequest.putParam("campid", analyticsUserId);
        }
        final String mediaSource = instance.mediaSource;
        if (mediaSource != null) {
            try {
                // If encoding fails, the stack trace is printed and msource is skipped.
                apiRequest.putParam("msource", URLEncoder.encode(mediaSource, "utf-8"));
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        final Calendar instance2 = Calendar.getInstance();
        // zone offset plus DST offset, in seconds
        apiRequest.putParam("time_zone", (instance2.get(15) + instance2.get(16)) / 1000);
        apiRequest.putParam("model", "android");
        apiRequest.putParam("os", "android" + Build.VERSION.RELEASE);
        // The one-argument URLEncoder.encode uses the platform default charset, unlike msource
        // above, which names utf-8.
        apiRequest.putParam("deviceName", URLEncoder.encode(Build.MODEL));
        apiRequest.putParam("deviceID", HipuApplication.getInstance().getDeviceIdHash());
        apiRequest.putParam("network", NetworkUtil.getNetworkName(HipuApplication.getInstance().getApplicationContext()));
        apiRequest.putParam("operator", URLEncoder.encode(HipuApplication.getInstance().getNetworkName()));
        final String encodedSource = HipuApplication.getInstance().encodedSource;
        if (encodedSource != null) {
            apiRequest.putParam("deferredLink", encodedSource);
        }
    }
}
