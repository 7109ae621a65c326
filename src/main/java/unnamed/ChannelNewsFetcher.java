/*
 * Requests news lists for a channel, for the hot list or for the best list. Each builds a query
 * with the same fields and lets ApiRequest2 run it. parseResponse fills channels with one
 * NewsItem2 per element of the result array, makes it an empty list for code 41, and leaves it
 * null when there is no result array.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNewsFetcher extends ApiRequest2 {
    static final String CHANNEL_TAG = ChannelNewsFetcher.class.getSimpleName();
    LinkedList<NewsItem2> channels = null;

    @Override
    protected final void parseResponse(JSONObject response) {
        if (response != null) {
            try {
                // Code 41 means there is nothing to return.
                if (response.getInt("code") == 41) {
                    this.channels = new LinkedList<>();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray info = response.getJSONArray("result");
                // The list is created before the loop, so a bad element leaves the items parsed
                // before it in place.
                this.channels = new LinkedList<>();
                for (int i = 0; i < info.length(); i++) {
                    this.channels.add(NewsItem2.fromJson(info.getJSONObject(i)));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    public final boolean fetchChannel(String channelId) {
        // The channel id is inserted as given; only spaces are escaped later in openConnection.
        // The request covers the range 0 to 30.
        return requestJson("http://api.feedhost.example/Website/channel/news-list-for-channel?cstart=0&cend=30&channel_id=" + channelId + "&fields=docid&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true&offline=true&refresh=-1&version=010931");
    }

    public final boolean fetchHotChannel() {
        // Same query as fetchChannel but without a channel id.
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append("http://api.feedhost.example/Website/")
                .append("channel/news-list-for-hot-channel")
                .append("?cstart=0")
                .append("&cend=30");
        baseUrl.append("&fields=docid")
                .append("&fields=date")
                .append("&fields=image")
                .append("&fields=image_urls")
                .append("&fields=like")
                .append("&fields=source")
                .append("&fields=title")
                .append("&fields=url")
                .append("&fields=comment_count")
                .append("&image_list=true")
                .append("&offline=true");
        baseUrl.append("&refresh=" + "-1");
        baseUrl.append("&version=" + "010931");
        return requestJson(baseUrl.toString());
    }

    public final boolean fetchBestChannel() {
        StringBuilder baseUrl = new StringBuilder();
        // Asks for the range 0 to 60, twice that of the other two lists.
        baseUrl.append("http://api.feedhost.example/Website/")
                .append("channel/news-list-for-best-channel")
                .append("?cstart=0")
                .append("&cend=60");
        baseUrl.append("&fields=docid")
                .append("&fields=date")
                .append("&fields=image")
                .append("&fields=image_urls")
                .append("&fields=like")
                .append("&fields=source")
                .append("&fields=title")
                .append("&fields=url")
                .append("&fields=comment_count")
                .append("&image_list=true")
                .append("&offline=true");
        baseUrl.append("&refresh=" + "-1");
        baseUrl.append("&version=" + "010931");
        return requestJson(baseUrl.toString());
    }

}
