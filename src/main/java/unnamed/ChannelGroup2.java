/*
 * Parses a titled group of channels from JSON, handing each element of the "channels" array to
 * Channel2.parse and keeping the results in array order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelGroup2 implements Serializable {
    public List<Channel2> channels;
    public String title;
    public String description;
    public String cType;

    public static ChannelGroup2 parse(JSONObject json) {
        ChannelGroup2 group = null;
        if (json != null) {
            group = new ChannelGroup2();
            group.title = JsonUtil.optString(json, "title");
            group.description = JsonUtil.optString(json, "description");
            group.cType = JsonUtil.optString(json, "cType");

            JSONArray array = json.optJSONArray("channels");
            // channels stays null, not empty, when the array is missing or has no elements; an
            // element that is not a JSON object yields a null entry, because Channel2.parse
            // returns null for null input.
            if (array != null && array.length() > 0) {
                List<Channel2> channels = new ArrayList<Channel2>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    channels.add(Channel2.parse(obj));
                }
                group.channels = channels;
            }
        }
        return group;
    }
}
