/*
 * Builds a subscription row from a channel JSON object and marks it subscribed by asking the
 * current session's user data whether it already holds the matching Channel.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class ChannelSubscription implements Serializable {
    public String imageUrl = null;
    public String channelId = null;
    public String name = null;
    public String bookCount = null;
    public boolean subscribed = false;
    public Channel subscription = null;

    public static ChannelSubscription parse(JSONObject json) {
        ChannelSubscription channel = null;
        if (json == null)
            return channel;
        channel = new ChannelSubscription();

        channel.imageUrl = JsonUtil.optString(json, "image");
        channel.channelId = JsonUtil.optString(json, "id");
        channel.name = JsonUtil.optString(json, "name");
        channel.bookCount = JsonUtil.optString(json, "bookcount");
        // When "bookcount" is empty, the "description" text is used in its place, so bookCount may
        // hold free text rather than a number.
        if (TextUtils.isEmpty(channel.bookCount)) {
            channel.bookCount = JsonUtil.optString(json, "description");
        }

        channel.subscription = new Channel();
        channel.subscription.name = channel.name;
        channel.subscription.id = channel.channelId;
        // Needs SessionManager to have current user data at parse time; the lookup uses a Channel
        // that carries only name and id.
        if (SessionManager.getInstance().getCurrentUserData().containsChannel(channel.subscription)) {
            channel.subscribed = true;
        } else {
            channel.subscribed = false;
        }

        return channel;
    }
}
