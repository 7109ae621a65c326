/*
 * Builds a channel that contains other channels, for group objects that Channel.parse passes to
 * parseGroup. parseGroup first fills the shared fields through Channel.copyFields, then lets
 * group_id replace the id. It parses each entry of channels through Channel.parse again, so groups
 * can nest. Equality and hashing add the child channel list to the fields Channel compares.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelGroup extends Channel {
    private static final String TAG = ChannelGroup.class.getSimpleName();
    public ArrayList<Channel> channels = new ArrayList(5);
    public ArrayList<String> channelIds;

    /**
     * copyFields later overwrites this with the JSON type value, which is null when only group_id
     * marked the object as a group.
     */
    public ChannelGroup() {
        this.type = "group";
    }

    public static ChannelGroup parseGroup(JSONObject paramJSONObject) {
        ChannelGroup localChannelGroup = new ChannelGroup();
        Channel.copyFields(paramJSONObject, localChannelGroup);
        // A present group_id replaces the id from copyFields, even when it is empty.
        if (paramJSONObject.has("group_id"))
            localChannelGroup.id = paramJSONObject.optString("group_id", null);
        JSONArray localJSONArray1 = paramJSONObject.optJSONArray("channels");
        if (localJSONArray1 != null) {
            for (int k = 0; k < localJSONArray1.length(); k++) {
                JSONObject localJSONObject = localJSONArray1.optJSONObject(k);
                // Entries that are not JSON objects are skipped.
                if (localJSONObject != null) {
                    Channel localChannel = Channel.parse(localJSONObject);
                    localChannelGroup.channels.add(localChannel);
                }
            }
        }
        JSONArray localJSONArray2 = paramJSONObject.optJSONArray("channel_ids");
        // channelIds stays null when channel_ids is absent, and empty strings in the array are
        // dropped.
        if (localJSONArray2 != null) {
            localChannelGroup.channelIds = new ArrayList();
            for (int i = 0; i < localJSONArray2.length(); i++) {
                String str = localJSONArray2.optString(i);
                if (!"".equals(str))
                    localChannelGroup.channelIds.add(str);
            }
        }
        return localChannelGroup;
    }

    @Override
    public boolean equals(Object paramObject) {
        boolean bool = true;
        if (this != paramObject) {
            if (!(paramObject instanceof ChannelGroup)) {
                bool = false;
            } else if (!super.equals(paramObject)) {
                bool = false;
            } else if (!this.channels.equals(((ChannelGroup) paramObject).channels)) {
                bool = false;
            }
        }
        return bool;
    }

    @Override
    public int hashCode() {
        // An empty child list adds 1, since List.hashCode of an empty list is 1, giving 31 *
        // super.hashCode() + 1.
        return 31 * super.hashCode() + this.channels.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(super.toString());
        // Children follow in brackets, each with a trailing comma, for example
        // Channel{...}[Channel{...},Channel{...},]; nothing is appended when there are none.
        if ((this.channels != null) && (this.channels.size() > 0)) {
            localStringBuilder.append("[");
            Iterator localIterator = this.channels.iterator();
            while (localIterator.hasNext()) {
                Channel localChannel = (Channel) localIterator.next();
                localStringBuilder.append(localChannel).append(",");
            }
            localStringBuilder.append("]");
        }
        return localStringBuilder.toString();
    }
}
