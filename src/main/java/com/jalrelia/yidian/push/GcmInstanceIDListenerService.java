package com.jalrelia.yidian.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Restarts the GCM registration whenever the instance ID token is refreshed.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService
{
    /**
     * Every refresh reruns the full registration, which rebinds to the backend when the stored
     * token no longer matches.
     */
    @Override
    public final void onTokenRefresh()
    {
        // Fetch the token and send to your app server.
        startService(new Intent(this, GcmRegistrationIntentService.class));
    }
}
