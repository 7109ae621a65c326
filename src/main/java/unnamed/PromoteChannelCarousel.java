/*
 * Parses a PROMOTE_CHANNEL_LIST feed item whose "documents" array holds channel objects, each read
 * by Channel2.parse. fillFromJson then copies the shared fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoteChannelCarousel extends FeedItem implements Serializable {
    public LinkedList<Channel2> promoteChannels;

    public PromoteChannelCarousel() {
        promoteChannels = new LinkedList<Channel2>();
        this.type = NewsItem2.ArticleType.PROMOTE_CHANNEL_LIST;
    }

    /**
     * Returns null for null input or for a missing or non-array "documents" key, and skips null
     * results from Channel2.parse. A non-object element ends parsing early. The carousel is then
     * returned with the channels read so far and without fillFromJson.
     */
    public static PromoteChannelCarousel parsePromoteChannelCarousel(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        PromoteChannelCarousel promoteChns = null;
        try {
            JSONArray docArray = obj.getJSONArray("documents");
            if (docArray == null) {
                return null;
            }

            promoteChns = new PromoteChannelCarousel();
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject docJsonObject = docArray.getJSONObject(i);
                Channel2 doc = Channel2.parse(docJsonObject);
                if (doc != null) {
                    promoteChns.promoteChannels.add(doc);
                }
            }
            fillFromJson(promoteChns, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return promoteChns;
    }

    @Override
    public final LinkedList<Channel2> getItems() {
        return promoteChannels;
    }

    @Override
    public final int getCount() {
        return promoteChannels.size();
    }
}
