/*
 * Turns a JSON object's "channels" array into a CHANNELS feed item of ChannelSubscription entries,
 * plus an explore flag and reason. The inherited fillFromJson then copies the shared feed fields
 * into it.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelListItem extends FeedItem implements Serializable {
    public LinkedList<ChannelSubscription> channels;
    public boolean showExplore;
    public String showExploreReason;

    public ChannelListItem() {
        channels = new LinkedList<ChannelSubscription>();
        this.type = NewsItem2.ArticleType.CHANNELS;
    }

    /**
     * Returns null for null input, or for a missing or non-array "channels" key, because
     * getJSONArray throws and the exception is caught. A non-object element aborts the loop after
     * the item is created, so the item comes back partly filled, without the explore fields and
     * without fillFromJson.
     */
    public static ChannelListItem parseChannelList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ChannelListItem channelItem = null;
        try {
            JSONArray channelsArray = obj.getJSONArray("channels");
            if (channelsArray == null) {
                return null;
            }
            channelItem = new ChannelListItem();
            for (int i = 0; i < channelsArray.length(); i++) {
                JSONObject chJsonObject = channelsArray.getJSONObject(i);
                ChannelSubscription channel = ChannelSubscription.parse(chJsonObject);
                if (channel != null) {
                    channelItem.channels.add(channel);
                }
            }
            // show_explore defaults to false when absent.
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
