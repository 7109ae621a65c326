// Stand-in for Google Play services' InstanceIDListenerService (play-services-iid is not served here).
// A Service whose start asks the subclass to refresh its token, as a token-refresh intent would.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onTokenRefresh()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
