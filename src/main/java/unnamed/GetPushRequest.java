/*
 * Fetches pushed news articles through get-push and exposes the reported total and the parsed
 * items, each flagged fromSpecialList. items is a new list for every non-null response.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetPushRequest extends BaseApiTask {
    public LinkedList<NewsItem2> items = null;
    public int total = 0;

    private GetPushRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest("push/get-push");
        this.apiName = "get-push";
    }

    public GetPushRequest(TaskListener listener, byte paramByte) {
        this(listener);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            // optInt gives 0 when total is missing.
            this.total = paramJSONObject.optInt("total");
            // Created before result is read, so a missing result array leaves items empty, not
            // null.
            this.items = new LinkedList();
            try {
                JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
                if (localJSONArray != null) {
                    for (int i = 0; i < localJSONArray.length(); i++) {
                        // A non-object entry throws; the catch ends the loop and keeps the items
                        // already added.
                        NewsItem2 localNewsItem2 = NewsItem2.fromJson(localJSONArray.getJSONObject(i));
                        if (localNewsItem2 != null) {
                            localNewsItem2.fromSpecialList = true;
                            this.items.add(localNewsItem2);
                        }
                    }
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        }
    }
}
