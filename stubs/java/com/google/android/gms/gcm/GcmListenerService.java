// Stand-in for Google Play services' GCM GcmListenerService (play-services-gcm is not served here).
// Only what the app calls: a Service that hands the delivered intent's extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String from = data.getString("from");
		data.remove("from");
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(String from, Bundle data)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
