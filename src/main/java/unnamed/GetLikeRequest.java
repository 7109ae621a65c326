/*
 * Fetches the get-like list, parses each result into a NewsItem marked liked, stores the server's
 * total and timestamp, and sets the LIKES feature flag when the total is positive.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetLikeRequest extends BaseApiTask {

    private int total;
    public LinkedList<NewsItem> likers = null;
    public long timestamp;

    private GetLikeRequest() {
        super(null);
        total = 0;
        request = new ApiRequest("interact/get-like");
        apiName = "get-like";
    }

    public GetLikeRequest(byte unused) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json != null) {
            // likers is replaced by a new list on each non-null response.
            likers = new LinkedList<NewsItem>();

            try {
                JSONArray jsonList;
                total = JsonUtil.optInt(json, "total", 0);
                timestamp = JsonUtil.optLong(json, "ts");
                // total and timestamp are stored before this getJSONArray, which throws when
                // result is absent, so they survive while likers stays empty.
                jsonList = json.getJSONArray("result");
                if (jsonList != null) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonObj = jsonList.getJSONObject(i);
                        NewsItem item = NewsItem.fromJson(jsonObj);
                        if (item != null) {
                            item.liked = true;
                            likers.add(item);
                        }
                    }
                }
                // The flag follows the server total, not the list size: total 3 with an empty
                // result still sets it, and nothing here clears it.
                if (total > 0) {
                    FeatureFlags.setFlag(FeatureFlags.FeatureFlag.LIKES);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
