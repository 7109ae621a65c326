package com.jalrelia.yidian.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.jalrelia.yidian.R;

import java.io.IOException;

import unnamed.BindGcmPushTokenRequest;
import unnamed.EventReporter;
import unnamed.PreferenceUtils;

/**
 * This {@link IntentService} obtains the GCM token, binds it to the backend and subscribes to the default topics.
 */
public class GcmRegistrationIntentService extends IntentService
{
    // Topics subscribed after registration
    private static final String[] defaultTopics = {"global"};
    /**
     * Also the lock below; being an interned literal, any code synchronizing on the same string
     * shares that lock.
     */
    private static final String TAG             = "GcmRegIntentService";

    public GcmRegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Serializes token fetch, bind and the last_bind_time update so overlapping runs
            // cannot both rebind.
            synchronized (TAG)
            {
                String     instanceId  = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                Log.i(TAG, "GCM Registration Token received");
                // The stored "push_token_gcm" value and the bind request use the "GCPP"-prefixed
                // form, so the comparison must use it too.
                String     internalId  = "GCPP" + instanceId;
                String     knownId     = PreferenceUtils.getString("push_token_gcm");
                // A rebind happens once more than 86,400,000 ms (24 × 60 × 60 × 1000, one day)
                // have passed since this stamp.
                long       lastBindTime= PreferenceUtils.getLong("last_bind_time");
                // Rebind to backend when the token has changed or a day has passed since the last bind
                if (!internalId.equals(knownId) || System.currentTimeMillis() - lastBindTime > 86400000L)
                {
                    // Hit the Bind API
                    new BindGcmPushTokenRequest(internalId).execute();
                    // If the bind call throws, this stamp is skipped, so the next run binds again.
                    PreferenceUtils.putLong("last_bind_time", System.currentTimeMillis());
                }

                // Topics get the raw instance ID, not the prefixed one.
                subscribeTopics(instanceId);

                // Report it to Analytics as well
                EventReporter.reportPushToken(instanceId);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a failed topic subscription, reports a null token instead.
            EventReporter.reportPushToken(null);
        }
    }

    /**
     * Subscribe to the GCM topics defined in defaultTopics.
     *
     * @param token GCM token
     *
     * @throws IOException if the subscription fails
     */
    private void subscribeTopics(String token) throws IOException
    {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : defaultTopics)
        {
            String topicPub = "/topics/" + topic;
            // Checked on every pass, so an empty token fails before the first subscription and
            // nothing is subscribed.
            if (token == null || token.isEmpty())
            {
                throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
            }
            // A name rejected by TOPIC_NAME_PATTERN aborts the loop, leaving topics already handled subscribed.
            if (topicPub == null || !GcmPubSub.TOPIC_NAME_PATTERN.matcher(topicPub).matches())
            {
                throw new IllegalArgumentException("Invalid topic name: " + topicPub);
            }
            Bundle extras = new Bundle();
            extras.putString("gcm.topic", topicPub);
            pubSub.subscribe(token, topicPub, extras);
        }
    }
}
