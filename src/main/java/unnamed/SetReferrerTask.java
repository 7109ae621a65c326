/*
 * Issues a user/set-referrer request carrying model android and the device id hash, with no
 * listener, and ignores the response body. The public constructor's byte argument is unused.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import org.json.JSONObject;

public final class SetReferrerTask extends BaseApiTask
{
    private SetReferrerTask() {
        super((TaskListener)null);
        this.request = new ApiRequest("user/set-referrer");
        this.apiName = "set-referrer";
        this.request.putParam("model", "android");
        this.request.putParam("deviceID", HipuApplication.getInstance().getDeviceIdHash());
    }

    public SetReferrerTask(final byte b) {
        this();
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }
}
