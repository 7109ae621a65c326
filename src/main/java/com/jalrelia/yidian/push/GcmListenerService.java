/*
 * Receives GCM downstream messages, parses the "message" string as JSON into a PushMessage,
 * reports its arrival and hands it to HipuService. Delivery depends on the application's
 * pushEnabled flag, except that a parsed message whose rtype is "debug" or "ping" is delivered
 * even when that flag is off.
 */
package com.jalrelia.yidian.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.HipuService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventReporter;
import unnamed.PushMessage;

/**
 * This class extends GcmListenerService to receive payload data over the push channel.
 */
public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService
{
    @Override
    public final void onMessageReceived(String from, Bundle data)
    {
        String pushMessage = data.getString("message");

        // A missing or empty "message" value drops the push before any parsing or reporting.
        if (TextUtils.isEmpty(pushMessage))
        {
            return;
        }

        PushMessage pushMessageObject = null;

        // If building the JSONObject or PushMessage.parse throws JSONException, pushMessageObject
        // stays null, so the push is neither reported nor delivered.
        try
        {
            JSONObject json = new JSONObject(pushMessage);
            pushMessageObject = PushMessage.parse(json);

            EventReporter.reportPushDocReceived(pushMessageObject, "push_service");
        }
        catch (JSONException e)
        {
            // Eat it.
        }

        if (pushMessageObject != null)
        {
            // debug and ping pushes are delivered even when push is disabled.
            boolean special = false;
            // A null or empty rtype counts as an ordinary push.
            if (TextUtils.isEmpty(pushMessageObject.rtype))
            {
                special = false;
            }
            else
            {
                if (pushMessageObject.rtype.equals("debug") || pushMessageObject.rtype.equals("ping"))
                {
                    special = true;
                }
            }
            // For example, with pushEnabled false a message with rtype "ping" still starts
            // HipuService, while one with rtype "news" is dropped.
            if (HipuApplication.getInstance().pushEnabled || special)
            {
                Intent intent = new Intent(this, HipuService.class);
                // HipuService receives the parsed object under "pushdata" and the number 10 under
                // "service_type", so these keys must match what HipuService reads.
                intent.putExtra("pushdata", pushMessageObject);
                intent.putExtra("service_type", 10);
                startService(intent);
            }
        }
    }
}
