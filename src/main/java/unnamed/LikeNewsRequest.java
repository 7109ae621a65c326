/*
 * Sends a like for a news document, with its parameters set through setLikeParams, and stores the
 * returned like status. When the request fails and debug is on, the built URL is queued as a
 * pending operation.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public final class LikeNewsRequest extends BaseApiTask {

    public int likeStatus;
    public String docId;

    private LikeNewsRequest(TaskListener listener) {
        super(listener);
        likeStatus = 0;
        docId = null;

        request = new ApiRequest("interact/like-news");
        apiName = "like-news";
        // debug is set true here, so the failure queueing in onFailure is active for every
        // instance.
        debug = true;
    }

    public LikeNewsRequest(TaskListener listener, byte unused) {
        this(listener);
    }

    public final void setLikeParams(String docId, String cid, int dtype, int dataType, boolean intag, String sid) {
        this.docId = docId;
        request.putParam("docid", docId);

        if (!TextUtils.isEmpty(cid)) {
            request.putParam("channel_id", cid);
        }

        // dtype is sent only when it equals 10; any other value, such as 0, omits the parameter.
        if (dtype == 10) {
            request.putParam("dtype", dtype);
        }

        request.putParam("data_type", dataType);
        request.putParam("in_content", intag);

        String topicId = null;

        if (!TextUtils.isEmpty(topicId)) {
            request.putParam("topic_id", topicId);
        }

        request.putParam("impid", sid);
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json != null) {
            likeStatus = JsonUtil.optInt(json, "like", 0);
        }
    }

    @Override
    protected final void onFailure() {
        if (debug) {
            // The entry has a null body; only the URL built from the parameters above is kept.
            NewsDatabase.addPendingOperation("interact/like-news", request.buildUrl(), null, false);
        }
    }
}
