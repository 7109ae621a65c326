/*
 * Builds an explore channel from a JSON object. The channel's own fields go into info, and each
 * entry of the docs array becomes a NewsItem2 in articles.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExploreChannel {
    public Channel info = new Channel();
    public LinkedList<NewsItem2> articles = new LinkedList<NewsItem2>();

    public static ExploreChannel parse(JSONObject obj) {
        // A null object yields null rather than an empty channel; missing keys become empty
        // strings through optString.
        if (obj == null) return null;
        ExploreChannel exploreChannel = new ExploreChannel();
        exploreChannel.info.id = obj.optString("id");
        exploreChannel.info.name = obj.optString("name");
        exploreChannel.info.type = obj.optString("type");
        exploreChannel.info.bookCount = obj.optString("bookcount");
        exploreChannel.info.image = obj.optString("image");

        JSONArray articleArray = obj.optJSONArray("docs");
        if (articleArray != null) {
            NewsItem2 article;
            for (int i = 0; i < articleArray.length(); i++) {
                // optJSONObject gives null for a non-object entry. Whatever NewsItem2.parse
                // returns is added anyway, so articles keeps one slot per array entry.
                JSONObject articleObj = articleArray.optJSONObject(i);
                article = NewsItem2.parse(articleObj);
                exploreChannel.articles.add(article);
            }
        }

        return exploreChannel;
    }
}
