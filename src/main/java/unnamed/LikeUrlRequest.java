/*
 * Sends a like-url request with no listener; handleJson is empty, so nothing from the response is
 * kept.
 */
package unnamed;

import org.json.JSONObject;

public final class LikeUrlRequest extends BaseApiTask {

    private LikeUrlRequest() {
        super(null);
        request = new ApiRequest("interact/like-url");
        apiName = "like-url";
    }

    public LikeUrlRequest(byte unused) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject json) {
    }
}
