// Stand-in for Google Play services' InstanceID (play-services-iid is not served here).
// The device service is not rebuilt: the instance id is a random UUID kept in this app's own
// preferences, and a token is derived locally from it, the authorized entity and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID
{
	private static InstanceID instance;

	private final SharedPreferences store;

	private InstanceID(Context context)
	{
		store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new InstanceID(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized String getId()
	{
		String id = store.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			store.edit().putString("id", id).apply();
		}
		return id;
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
	{
		String key = "token|" + authorizedEntity + "|" + scope;
		String token = store.getString(key, null);
		if (token == null)
		{
			token = getId() + ":" + UUID.nameUUIDFromBytes((authorizedEntity + "|" + scope).getBytes());
			store.edit().putString(key, token).apply();
		}
		return token;
	}
}
