/*
 * Fetches the news list for a topic and exposes the reported total and the parsed items, each
 * flagged fromSpecialList. items is rebuilt for every non-null response.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsListForTopicRequest extends BaseApiTask {
    public LinkedList<NewsItem2> items = null;
    /**
     * Package-private; 0 when the response has no total.
     */
    int total = 0;

    private NewsListForTopicRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest("channel/news-list-for-topic");
        this.apiName = "news-list-for-topic";
    }

    public NewsListForTopicRequest(TaskListener listener, byte paramByte) {
        this(listener);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            this.total = paramJSONObject.optInt("total");
            // Assigned before result is read, so a missing result leaves an empty list.
            this.items = new LinkedList();
            try {
                JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
                if (localJSONArray != null) {
                    for (int i = 0; i < localJSONArray.length(); i++) {
                        // A non-object entry throws; the catch ends the loop and keeps the items
                        // parsed so far.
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
