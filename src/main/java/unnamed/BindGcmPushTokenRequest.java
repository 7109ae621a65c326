/*
 * Registers the current push token with the server through the binding-token-for-android call. It
 * sends the token stored before, the device's UTC offset and the user's push and sound settings.
 * The constructor writes the new token to preferences before any request runs. A successful
 * response records the bind time, and a failed one is recorded as a pending operation.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.Calendar;

import org.json.JSONObject;

public class BindGcmPushTokenRequest extends BaseApiTask {
    private static final String TAG = BindGcmPushTokenRequest.class.getSimpleName();

    public BindGcmPushTokenRequest(String paramString) {
        super(null);
        this.debug = true;
        this.request = new ApiRequest("push/binding-token-for-android");
        this.apiName = "binding-token-for-android";
        String str = PreferenceUtils.getString("push_token_gcm");
        // With no stored token yet, old_token is sent equal to new_token.
        String oldToken = !TextUtils.isEmpty(str) ? str : paramString;
        // The new token is stored before the request is sent, so the next bind reports it as
        // old_token even if this one fails.
        PreferenceUtils.putString("push_token_gcm", paramString);
        this.request.putParam("new_token", paramString);
        this.request.putParam("old_token", oldToken);
        Calendar localCalendar = Calendar.getInstance();
        // Calendar fields 15 and 16 are ZONE_OFFSET and DST_OFFSET in milliseconds; for example,
        // UTC+8 without daylight saving gives 28800000 / 1000 = 28800 seconds.
        this.request.putParam("time_zone", (localCalendar.get(15) + localCalendar.get(16)) / 1000);
        this.request.putParam("enable", HipuApplication.getInstance().pushEnabled ? 1 : 0);
        this.request.putParam("sound", !HipuApplication.getInstance().mutePushSound ? 1 : 0);
        if ("newsapp".equals("xiaomi"))
            this.request.putParam("push_level", 1073741824);
        else
            this.request.putParam("push_level", 1879048193);
    }

    /**
     * Puts the enable param again with the caller's value, after the constructor has put it from
     * pushEnabled.
     */
    public final void setEnable(int paramInt) {
        this.request.putParam("enable", paramInt);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        PreferenceUtils.putLong("gcm_push_bind", System.currentTimeMillis());
    }

    @Override
    protected final void onFailure() {
        // debug is set true in the constructor, so a failed bind is recorded together with its
        // full request URL.
        if (this.debug)
            NewsDatabase.addPendingOperation("push/bind_gcm_push_token", this.request.buildUrl(), null, true);
    }
}
