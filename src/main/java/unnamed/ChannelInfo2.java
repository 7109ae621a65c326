package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class ChannelInfo2 implements Serializable {
    public String imageUrl = null;
    public String channelId = null;
    public String name = null;
    public String bookCount = null;
    public boolean subscribed = false;
    public ChannelInfo subscription = null;

    /**
     * Returns null for null input.
     */
    public static ChannelInfo2 parse(JSONObject json) {
        ChannelInfo2 channel = null;
        if (json == null)
            return channel;
        channel = new ChannelInfo2();

        channel.imageUrl = JsonUtils.optString(json, "image");
        channel.channelId = JsonUtils.optString(json, "id");
        channel.name = JsonUtils.optString(json, "name");
        channel.bookCount = JsonUtils.optString(json, "bookcount");
        // Falls back to description when bookcount is missing or empty.
        if (TextUtils.isEmpty(channel.bookCount)) {
            channel.bookCount = JsonUtils.optString(json, "description");
        }

        channel.subscription = new ChannelInfo();
        channel.subscription.name = channel.name;
        channel.subscription.id = channel.channelId;
        // subscribed is taken from the current user's channels at parse time and is not updated
        // afterwards.
        if (AppConfig.getInstance().getCurrentUserData().containsChannel(channel.subscription)) {
            channel.subscribed = true;
        } else {
            channel.subscribed = false;
        }

        return channel;
    }
}
