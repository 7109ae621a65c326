/*
 * Parses a NEWSLIST feed item. The "documents" array becomes NewsItem2 entries, four
 * show_more_channel_* keys name a channel with its name, reason and image, and fillFromJson then
 * copies the shared fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsListItem extends FeedItem implements Serializable {
    public LinkedList<NewsItem2> documents;
    public String showMoreChannel;
    public String showMoreChannelName;
    public String showMoreChannelReason;
    public String showMoreChannelImage;


    public NewsListItem() {
        documents = new LinkedList<NewsItem2>();
        this.type = NewsItem2.ArticleType.NEWSLIST;
    }

    /**
     * Returns null for null input, or when "documents" is missing or not an array. Documents that
     * parse to null are skipped.
     */
    public static NewsListItem parseNewsList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        NewsListItem newsListItem = null;
        try {
            JSONArray docArray = obj.getJSONArray("documents");
            if (docArray == null) {
                return null;
            }
            newsListItem = new NewsListItem();
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject docJsonObject = docArray.getJSONObject(i);
                NewsItem2 doc = NewsItem2.fromJson(docJsonObject);
                if (doc != null) {
                    newsListItem.documents.add(doc);
                }
            }
            // These fields are read only after the loop, so they stay unset, and fillFromJson is
            // skipped, whenever an element fails getJSONObject and the exception is caught.
            newsListItem.showMoreChannel = JsonUtil.optString(obj, "show_more_channel");
            newsListItem.showMoreChannelName = JsonUtil.optString(obj, "show_more_channel_name");
            newsListItem.showMoreChannelReason = JsonUtil.optString(obj, "show_more_channel_reason");
            newsListItem.showMoreChannelImage = JsonUtil.optString(obj, "show_more_channel_image");

            fillFromJson(newsListItem, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsListItem;
    }

    @Override
    public final LinkedList<NewsItem2> getItems() {
        return documents;
    }

    @Override
    public final int getCount() {
        return documents.size();
    }
}
