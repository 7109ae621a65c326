package unnamed;

import org.json.JSONObject;

/**
 * Fire-and-forget call. It has no TaskListener and ignores the response.
 */
public final class ClearUnreadPushRequest extends BaseApiTask {
    private ClearUnreadPushRequest() {
        super(null);
        this.request = new ApiRequest("push/clear-unread-for-android");
        this.apiName = "clear-unread-for-android";
    }

    public ClearUnreadPushRequest(byte paramByte) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
    }
}
