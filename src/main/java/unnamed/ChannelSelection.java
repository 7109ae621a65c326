/*
 * Parses the channel picker data: the selected key, a list of categories and a list of channels.
 * selected and categories are required, and any failure there makes parse return null. The
 * channels part is parsed in its own try block, so a failure there still returns the selection
 * with the channels read so far. Categories that ChannelCategory.parse rejects with null are
 * skipped.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelSelection {
    public LinkedList<ChannelCategory> categories = new LinkedList();
    public LinkedList<Channel> channels = new LinkedList();
    public String selected = null;

    /**
     * Null input returns null without any parsing.
     */
    public static ChannelSelection parse(JSONObject paramJSONObject) {
        ChannelSelection localChannelSelection = null;
        if (paramJSONObject != null) {
            localChannelSelection = new ChannelSelection();
            try {
                localChannelSelection.selected = paramJSONObject.getString("selected");
                JSONArray localJSONArray1 = paramJSONObject.getJSONArray("categories");
                for (int i = 0; i < localJSONArray1.length(); i++) {
                    ChannelCategory localChannelCategory = ChannelCategory.parse(localJSONArray1.getJSONObject(i));
                    if (localChannelCategory != null)
                        localChannelSelection.categories.add(localChannelCategory);
                }
            } catch (JSONException localJSONException) {
                return null;
            }
            try {
                JSONArray localJSONArray2 = paramJSONObject.getJSONArray("channels");
                for (int j = 0; j < localJSONArray2.length(); j++) {
                    Channel localChannel = Channel.parse(localJSONArray2.getJSONObject(j));
                    if (localChannel != null)
                        localChannelSelection.channels.add(localChannel);
                }
            } catch (JSONException localJSONException2) {
                return localChannelSelection;
            }
        }
        return localChannelSelection;
    }
}
