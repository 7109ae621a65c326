/*
 * Parses the "channels" array of a JSON object into a list of Channel filters, headed by a
 * synthetic entry that stands for all channels.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelFilterList implements Serializable {
    public List<Channel> channels;

    /**
     * Returns null only for null input. A missing or empty array gives an object with an empty,
     * non-null list and no "All" entry.
     */
    public static ChannelFilterList parseChannelFilters(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        ChannelFilterList items = new ChannelFilterList();
        items.channels = new ArrayList<>();
        JSONArray jchannels = jobj.optJSONArray("channels");
        if (jchannels != null && jchannels.length() > 0) {

            // leading entry standing for all channels
            Channel ch = new Channel();
            ch.id = "-2";
            ch.name = "All";
            ch.title = "all";
            items.channels.add(ch);

            for (int i = 0; i < jchannels.length(); i++) {
                // optJSONObject gives null for an element that is not an object; any null result
                // from Channel.parse is dropped.
                JSONObject jch = jchannels.optJSONObject(i);
                Channel channel = Channel.parse(jch);
                if (channel != null) {
                    items.channels.add(channel);
                }
            }
        }
        return items;
    }
}
