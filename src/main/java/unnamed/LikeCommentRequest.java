/*
 * Sends a like-comment request with no listener and reads the like count from the response's like
 * field, defaulting to 0; status and commentId are public fields not assigned in this class.
 */
package unnamed;

import org.json.JSONObject;

public final class LikeCommentRequest extends BaseApiTask {

    private int likeCount;
    public String status = null;
    public String commentId = null;

    private LikeCommentRequest() {
        super(null);
        likeCount = 0;
        request = new ApiRequest("interact/like-comment");
        apiName = "like-comment";
    }

    public LikeCommentRequest(byte unused) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject json) {
        likeCount = JsonUtil.optInt(json, "like", 0);
    }
}
