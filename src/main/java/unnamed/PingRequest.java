/*
 * Sends a ping with no listener, using a fixed app id and the caller's rid, and ignores the
 * response.
 */
package unnamed;

import org.json.JSONObject;

public final class PingRequest extends BaseApiTask {
    public PingRequest(String paramString) {
        super(null);
        this.request = new ApiRequest("push/ping-for-android");
        this.apiName = "ping-for-android";
        this.request.putParam("appid", "newsapp");
        this.request.putParam("rid", paramString);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
    }
}
