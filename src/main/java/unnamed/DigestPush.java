/*
 * Reads a morning or evening digest notification from a flat JSON object into the fields inherited
 * from PushMessage plus a list of document groups. parseDigest copies the header fields, maps the
 * numeric color, priority and style values onto enum constants, then converts each entry of
 * "result" with DocumentGroup.fromJson. Within that list the first group of each content type is
 * flagged as loaded. toString summarises the header fields and the list size for logging.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Digest push built from a flat JSON object, unlike PushMessage, which reads the aps object.
 */
public final class DigestPush extends PushMessage {
    /**
     * Each constant carries its lowercase name in value.
     */
    public enum DigestType {
        Morning("morning"),
        Evening("evening"),
        ;
        public String value;
        DigestType(String value) {
            this.value = value;
        }
    }

    public List<DocumentGroup> items;
    public String type;
    public String digestTitle;
    public boolean enabled;
    public int day;

    public static DigestPush parseDigest(JSONObject json) {
        if (json == null) {
            return null;
        }
        DigestPush digest = new DigestPush();
        digest.pushId = JsonUtil.optString(json, "pushId");
        // rid mirrors pushId, so code that identifies a push by rid sees the digest id.
        digest.rid = digest.pushId;
        digest.title = JsonUtil.optString(json, "pushTitle");
        digest.digestTitle = JsonUtil.optString(json, "digest_title");
        digest.alert = JsonUtil.optString(json, "alert");
        digest.badge = JsonUtil.optInt(json, "badge", 0);
        digest.sound = JsonUtil.optString(json, "sound");
        digest.pt = JsonUtil.optString(json, "PT");
        digest.image = JsonUtil.optString(json, "image");
        digest.rtype = JsonUtil.optString(json, "rtype");
        digest.type = JsonUtil.optString(json, "type");
        digest.enabled = JsonUtil.optBoolean(json, "enabled", false);
        // Uses the same enum mapping as PushMessage: the value indexes by declaration order, and
        // out-of-range values keep the default.
        int color_value = json.optInt("color");
        // A missing key reads as 0 through org.json optInt, so color, priority and style then
        // become WHITE, DEFAULT and DEFAULT.
        if (color_value >= 0 && color_value < Color2.values().length) {
            digest.color = Color2.values()[color_value];
        }
        color_value = json.optInt("priority");
        if (color_value >= 0 && color_value < Priority.values().length) {
            digest.priority = Priority.values()[color_value];
        }
        color_value = json.optInt("style");
        if (color_value >= 0 && color_value < NotificationStyle.values().length) {
            digest.style = NotificationStyle.values()[color_value];
        }
        JSONArray result = json.optJSONArray("result");
        // Tracks content types already seen so only the first group of each type is marked loaded;
        // for types a, b, a the first two groups get loaded = true and the third keeps whatever
        // fromJson set.
        Set<String> set = new HashSet<>();

        // items is never null after parsing; it is empty when "result" is missing.
        digest.items = new ArrayList<DocumentGroup>();
        if (result != null) {
            for (int i=0; i<result.length(); i++) {
                JSONObject obj = result.optJSONObject(i);
                DocumentGroup group = DocumentGroup.fromJson(obj);
                // Null groups from fromJson are skipped instead of added.
                if (group != null) {
                    boolean loaded = set.add(group.contentType);
                    if (loaded) {
                        group.loaded = true;
                    }
                    digest.items.add(group);
                }
            }
        }
        return digest;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pushId:").append(this.pushId).append(";pushTitle:").append(this.title);
        builder.append(";desc:").append(this.alert).append(";badge:").append(this.badge);
        builder.append(";sound:").append(this.sound).append(";pt:").append(this.pt);
        builder.append(";image:").append(this.image).append(";rtype:").append(this.rtype);
        builder.append(";type:").append(this.type).append(";enable:").append(this.enabled);
        builder.append(";day:").append(this.day);
        builder.append(";list:").append(this.items != null ? this.items.size() : "null");
        return builder.toString();
    }
}
