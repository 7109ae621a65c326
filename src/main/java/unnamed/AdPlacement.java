/*
 * Holds one ad placement read from JSON: parse returns null for a null object, otherwise an
 * instance with ctype and placementId copied from "ctype" and "placement_id".
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class AdPlacement implements Serializable {
    public String ctype;
    public String placementId;

    protected AdPlacement() {}

    public static AdPlacement parse(JSONObject json) {
        AdPlacement ad = null;
        if (json != null) {
            ad = new AdPlacement();
            ad.ctype = JsonUtil.optString(json, "ctype");
            ad.placementId = JsonUtil.optString(json, "placement_id");
        }
        return ad;
    }
}
