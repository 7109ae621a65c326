/*
 * Handles download completion, an offline-log request and network changes. A finished download
 * clears the saved update download id when the ids match. The other two become HipuService start
 * requests tagged with a numeric service_type extra, and network broadcasts act only when the
 * network name differs from the last one seen.
 */
package com.jalrelia.yidian;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import unnamed.EventReporter;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.UserAccount;

/**
 * Receive the system event
 * 接收系统广播，比如下载完成
 */
public class HipuReceiver extends BroadcastReceiver{
	
	private static final String TAG = HipuReceiver.class.getSimpleName();
	/**
	 * Static, so it is shared by every receiver instance for the life of the process.
	 */
	private static String lastNetworkState = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		new StringBuilder("HipuReceiver, receive:").append(intent.getAction());
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			SharedPreferences prefs = HipuApplication.getInstance().getSharedPreferences("update_download", 0);
			long myDownLoadId = prefs.getLong("downloadId", 0);
			// Both ids default to 0 when absent, and -1 marks a cleared id: stored 42 and finished
			// 42 resets the pref to -1, while a stored -1 never matches.
			if (downloadApkId == myDownLoadId && myDownLoadId != -1) {
				SharedPreferences.Editor editor = prefs.edit();
		        editor.putLong("downloadId", -1);
		        editor.commit();
			}
			
		}
		else if(intent.getAction().equals("com.jalrelia.yidian.sendOfflineLog")) {
			// Send the offline report.
			Intent i = new Intent(context, HipuService.class);
			i.putExtra("service_type", 70);
			context.startService(i);
		}
		else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			String newState = NetworkUtil.getNetworkName(context);

			// Only react when the network state actually changed.
			if (!newState.equals(lastNetworkState)) {
				lastNetworkState = newState;

				EventReporter.reportEvent(EventReporter.EventName.networkChange, null);
				UserAccount account = SessionManager.getInstance().getAccount();
				// A signed-in user with a positive id gets type 90 only on Wi-Fi; otherwise type
				// 40 is requested on every change.
				if(account != null && account.userId > 0){
					new StringBuilder("user id:").append(account.userId);
					if (NetworkUtil.isWifi()) {
						Intent i = new Intent(context, HipuService.class);
						i.putExtra("service_type", 90);
						context.startService(i);
					}
				}else{
					Intent i = new Intent(context, HipuService.class);
					i.putExtra("service_type", 40);
					i.putExtra("create_now", false);
					context.startService(i);
				}
			}
		}
	}
		

}
