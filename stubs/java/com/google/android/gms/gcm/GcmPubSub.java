// Stand-in for Google Play services' GCM GcmPubSub (play-services-gcm is not served here).
// Only what the app calls: getInstance(ctx), the topic-name pattern, and subscribe, which registers
// the topic for the token through InstanceID as the real class does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub
{
	public static final Pattern TOPIC_NAME_PATTERN = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

	private static GcmPubSub instance;

	private final InstanceID instanceId;

	private GcmPubSub(Context context)
	{
		instanceId = InstanceID.getInstance(context);
	}

	public static synchronized GcmPubSub getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GcmPubSub(context.getApplicationContext());
		}
		return instance;
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
	{
		instanceId.getToken(registrationToken, topic, extras);
	}
}
