/*
 * Describes a native ad slot of type AD_SOLO_NATIVE by placement id and display type, with a new
 * random uuid on each parse. It carries no child items, so getItems gives null and getCount gives
 * 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONObject;

public final class SoloNativeAd extends FeedItem implements Serializable {
    public String placementId;
    public int displayType;
    public String uuid;

    public SoloNativeAd() {
        displayType = 1;
        this.type = NewsItem2.ArticleType.AD_SOLO_NATIVE;
    }

    public static SoloNativeAd parseSoloNativeAd(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        SoloNativeAd soloAd = new SoloNativeAd();
        soloAd.placementId = JsonUtil.optString(obj, "placement_id");
        // A missing "dtype" keeps 1, matching the constructor default.
        soloAd.displayType = JsonUtil.optInt(obj, "dtype", 1);
        // set a random uuid
        soloAd.uuid = UUID.randomUUID().toString();

        return soloAd;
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
