package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class ContactInfo implements Serializable {
    public String localName;
    public String fromId;

    /**
     * Returns null for null input; otherwise both fields come from JsonUtil.optString.
     */
    public static ContactInfo parse(JSONObject json) {
        ContactInfo info = null;
        if (json != null) {
            info = new ContactInfo();
            info.localName = JsonUtil.optString(json, "localName");
            info.fromId = JsonUtil.optString(json, "fromId");
        }
        return info;
    }
}
