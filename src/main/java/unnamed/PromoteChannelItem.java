/*
 * Parses a promoted-channel feed item from a "channels" array of ChannelSubscription entries, plus
 * an explore flag and reason. fillFromJson then copies the shared feed fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoteChannelItem extends FeedItem implements Serializable {
    public LinkedList<ChannelSubscription> channels;
    public boolean showExplore;
    public String showExploreReason;

    public PromoteChannelItem() {
        channels = new LinkedList<ChannelSubscription>();
        // Uses the same CHANNELS article type as ChannelListItem, so code that branches on type
        // alone cannot tell the two apart.
        this.type = NewsItem2.ArticleType.CHANNELS;
    }

    /**
     * Returns null for null input, or when "channels" is missing or not an array, since
     * getJSONArray throws. A non-object element stops the loop with the item already created, so
     * it is returned without the explore fields or fillFromJson.
     */
    public static PromoteChannelItem parsePromoteChannel(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        PromoteChannelItem channelItem = null;
        try {
            JSONArray channelsArray = obj.getJSONArray("channels");
            if (channelsArray == null) {
                return null;
            }
            channelItem = new PromoteChannelItem();
            for (int i = 0; i < channelsArray.length(); i++) {
                JSONObject chJsonObject = channelsArray.getJSONObject(i);
                ChannelSubscription channel = ChannelSubscription.parse(chJsonObject);
                if (channel != null) {
                    channelItem.channels.add(channel);
                }
            }
            // show_explore is false unless the key says otherwise.
            channelItem.showExplore = JsonUtil.optBoolean(obj, "show_explore",
                    false);
            channelItem.showExploreReason = JsonUtil.optString(obj,
                    "show_explore_reason");
            fillFromJson(channelItem, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelItem;
    }

    @Override
    public final LinkedList<ChannelSubscription> getItems() {
        return channels;
    }

    @Override
    public final int getCount() {
        return channels.size();
    }
}
