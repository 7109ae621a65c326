/*
 * Turns one channel entry of a JSON response into a Channel2, and also builds from the same entry
 * the Channel object that subscription code works with.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class Channel2 implements Serializable {
    public String imageUrl = null;
    public String fromId = null;
    public String title = null;
    public String description = null;
    /**
     * -1 is the default both here and in parse, so -1 means the entry had no "followers" value
     * rather than zero followers.
     */
    public int followerCount = -1;
    public boolean subscribed = false;
    public Channel subscription = null;
    public boolean preSelected = false;

    public static Channel2 parse(JSONObject json) {
        Channel2 channel = null;
        if (json == null)
            return channel;
        channel = new Channel2();

        channel.imageUrl = JsonUtil.optString(json, "image");
        channel.fromId = JsonUtil.optString(json, "fromid");
        channel.title = JsonUtil.optString(json, "title");
        channel.description = JsonUtil.optString(json, "description");
        channel.followerCount = JsonUtil.optInt(json, "followers", -1);
        channel.preSelected = JsonUtil.optBoolean(json, "preSelected", false);

        // This Channel carries only name, id and type; name and id come from the title and fromId
        // parsed just above, so those must be read first.
        channel.subscription = new Channel();
        channel.subscription.name = channel.title;
        channel.subscription.id = channel.fromId;
        channel.subscription.type = JsonUtil.optString(json, "type");

        // A channel starts subscribed exactly when the server marked it preSelected.
        if (channel.preSelected) {
            channel.subscribed = true;
        } else {
            channel.subscribed = false;
        }

        return channel;
    }
}
