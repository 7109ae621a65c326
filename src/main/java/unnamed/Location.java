package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class Location implements Serializable {
    public String localName;
    public String fromId;

    /**
     * Returns null for null input; otherwise both fields come from JsonUtils.optString.
     */
    public static Location parse(JSONObject json) {
        Location info = null;
        if (json != null) {
            info = new Location();
            info.localName = JsonUtils.optString(json, "localName");
            info.fromId = JsonUtils.optString(json, "fromId");
        }
        return info;
    }
}
