/*
 * Reads the install referrer string from the INSTALL_REFERRER broadcast and stores the whole
 * string on the application. It splits the string into key=value pairs and copies non-empty
 * msource, campid, color, zip and fromid values into application state. It then URL-encodes the
 * raw string into a SetReferrerTask request and passes it to analytics. Any exception is caught
 * and printed, which ends processing without crashing the receiver.
 */
package com.jalrelia.yidian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AnalyticsTracker;
import unnamed.ParticleThemes;
import unnamed.SetReferrerTask;

/**
 * 接收marketInstall
 */
public class ReferrerReceiver extends BroadcastReceiver {
	public static final String TAG = ReferrerReceiver.class.getSimpleName();

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("ReferrerReceiver", "action=" + action);
        if (action != null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
        	try{
            String referrer = intent.getStringExtra("referrer");
            HipuApplication.getInstance().setEncodedSource(referrer);
            // A missing referrer extra makes this split throw, so the outer catch ends the work
            // and no pairs are applied; a pair without a known prefix is ignored.
            String[] strPairs = referrer.split("&");
            int len = strPairs.length;
            for(int i=0; i<len; i++) {
                String s = strPairs[i];
                // Each substring offset equals its prefix length: "msource=abc" yields "abc", and
                // a bare "msource=" yields an empty value that is skipped.
                if(s.startsWith("msource=")) {
                	String ms = s.substring(8);
                	Log.i(TAG, "msource="+ms);
                	if(ms!=null && ms.length()>0) {
                		HipuApplication.getInstance().setMediaSource(ms);
                	}
                }
                else if(s.startsWith("campid=")) {
                	String id =  s.substring(7);             	
                	if(id!=null && id.length()>0) {
                		HipuApplication.getInstance().setAnalyticsUserId(id);
                	}
                }
                else if(s.startsWith("color=")) {
                	String color =  s.substring(6);             	
                	if(color!=null && color.length()>0) { 
                		// The color value is passed as a label to ParticleTheme.fromLabel and the
                		// result becomes the theme mode.
                		HipuApplication.getInstance().setThemeMode(ParticleThemes.ParticleTheme.fromLabel(color));
                	}
                }
                else if(s.startsWith("zip=")) {
                	String zip =  s.substring(4);             	
                	if(zip!=null && zip.length()>0) {
                		HipuApplication.getInstance().setDeeplinkPostCode(zip);
                	}
                }
                else if(s.startsWith("fromid=")) {
                	String fromid =  s.substring(7);             	
                	if(fromid!=null && fromid.length()>0) {
                		HipuApplication.getInstance().extraId = fromid;
                	}
                }
            }
            SetReferrerTask referrerTask = new SetReferrerTask((byte) 0);
            try {
				// Encoding lets the whole referrer travel as one parameter: "a=b&c" becomes
				// "a%3Db%26c". UTF-8 is a charset Java always supports.
				String encode_ref = URLEncoder.encode(referrer, "UTF-8");
				referrerTask.request.putParam("referrer", encode_ref);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The referrer parameter is attached first, so the task carries it from here on.
			referrerTask.waitForSession();
            AnalyticsTracker.trackReferrerParams(referrer);
		}
		catch(Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
        }
    }
}
