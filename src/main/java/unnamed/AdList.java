/*
 * Builds an ad-list feed item from a JSON object's "ads" array. It hands each entry to
 * FeedItemFactory by its "ctype" and keeps the non-null results in their original order.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdList extends FeedItem implements Serializable {
    public String listId;
    public LinkedList<FeedItem> items;

    public AdList() {
        items = new LinkedList<FeedItem>();
        this.type = NewsItem2.ArticleType.AD_LIST;
    }

    /**
     * Returns null for null input, or when "ads" is missing or not an array: getJSONArray then
     * throws, and adList is still null. If a later element is not an object, the caught exception
     * returns a partly filled list with no listId.
     */
    public static AdList parseAdList(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        AdList adList = null;
        try {
            JSONArray ads = obj.getJSONArray("ads");
            if (ads == null) {
                return null;
            }

            adList = new AdList();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                String ctype = ad.optString("ctype");
                // An entry with a missing or empty ctype is skipped, and so is an entry the
                // factory returns as null.
                if (!TextUtils.isEmpty(ctype)) {
                    FeedItem item = FeedItemFactory.createItem(ad, ctype);
                    if (item != null) {
                        adList.items.add(item);
                    }
                }
            }

            // set a random list id
            adList.listId = UUID.randomUUID().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adList;
    }

    @Override
    public final LinkedList<FeedItem> getItems() {
        return items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }
}
