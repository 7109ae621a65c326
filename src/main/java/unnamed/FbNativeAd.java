/*
 * Describes a native ad slot of type AD_FB_NATIVE by placement id and display type, with a fresh
 * random uuid on each parse. It carries no child items, so getItems gives null and getCount gives
 * 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONObject;

public final class FbNativeAd extends FeedItem implements Serializable {
    public String placementId;
    public int displayType;
    public String uuid;

    public FbNativeAd() {
        displayType = 1;
        this.type = NewsItem2.ArticleType.AD_FB_NATIVE;
    }

    public static FbNativeAd parseFbNativeAd(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        FbNativeAd fbAd = new FbNativeAd();
        fbAd.placementId = JsonUtil.optString(obj, "placement_id");
        // A missing "dtype" keeps 1, the same default the constructor sets.
        fbAd.displayType = JsonUtil.optInt(obj, "dtype", 1);
        // set a random uuid
        fbAd.uuid = UUID.randomUUID().toString();

        return fbAd;
    }

    @Override
    public final LinkedList<?> getItems() {
        return null;
    }

    @Override
    public final int getCount() {
        return 0;
    }

}
