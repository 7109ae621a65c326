/*
 * Holds one news channel as parsed from server JSON, plus client-side state such as its loaded
 * items, filter selection, pin flag and sort order. parse is the entry point: it hands group
 * objects to ChannelGroup.parseGroup and fills plain channels through copyFields, which the group
 * parser also reuses. equals and hashCode rest on id, title and type, and isValid limits type to a
 * fixed set of kinds.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class Channel implements Serializable {
    private static final String TAG = Channel.class.getSimpleName();
    /**
     * Empty Callback instance shared by every channel as the initial value of callback.
     */
    private static Channel.Callback defaultCallback = new Channel.Callback() {
    };
    public String id = null;
    public String title = null;
    public String name = null;
    public String type = "category";
    public String checksum = null;
    public String image = null;
    public LinkedList<NewsItem2> items = new LinkedList();
    public ChannelFilterList channelSelection = null;
    public ContactInfo localChannel = null;
    public boolean pinned = false;
    public Map<String, Long> timestamps = new HashMap();
    public int sortOrder = 0;
    public boolean selected = false;
    public boolean subChannelSelected = false;
    public String bookCount = null;
    public int status = 0;
    public String tag;
    /**
     * Starts at Short.MIN_VALUE; Java deserialization skips field initializers here, so a restored
     * Channel holds 0, not -32768.
     */
    public transient short position = -32768;
    public String summary;
    /**
     * Transient, so a deserialized Channel has null here instead of defaultCallback.
     */
    private transient Channel.Callback callback = defaultCallback;
    public String url;
    public String topicSummary;

    /**
     * A type of "group" or any non-empty group_id sends the object to ChannelGroup.parseGroup;
     * otherwise a plain Channel is filled by copyFields, so a non-null object never yields null.
     */
    public static Channel parse(JSONObject paramJSONObject) {
        Channel localChannel;
        String type = paramJSONObject.optString("type", null);
        String groupId = paramJSONObject.optString("group_id", null);
        if (("group".equals(type)) || (!TextUtils.isEmpty(groupId))) {
            localChannel = ChannelGroup.parseGroup(paramJSONObject);
            return localChannel;
        }
        localChannel = new Channel();
        copyFields(paramJSONObject, localChannel);
        return localChannel;
    }

    /**
     * Package-private so ChannelGroup.parseGroup can reuse it. id takes the first non-empty value
     * among channel_id, id and fromId; title takes shortName when present and name otherwise.
     */
    static void copyFields(JSONObject paramJSONObject, Channel paramChannel) {
        paramChannel.id = paramJSONObject.optString("channel_id", null);
        if (TextUtils.isEmpty(paramChannel.id))
            paramChannel.id = paramJSONObject.optString("id", null);
        if (TextUtils.isEmpty(paramChannel.id))
            paramChannel.id = paramJSONObject.optString("fromId", null);
        paramChannel.name = paramJSONObject.optString("name", null);
        String str = JsonUtil.optString(paramJSONObject, "shortName");
        if (str != null) {
            paramChannel.title = str;
        } else {
            paramChannel.title = paramChannel.name;
        }
        paramChannel.checksum = paramJSONObject.optString("checksum", null);
        // Overwrites the default "category"; when the key is missing, type becomes null.
        paramChannel.type = paramJSONObject.optString("type", null);
        paramChannel.selected = paramJSONObject.optBoolean("selected", false);
        paramChannel.image = paramJSONObject.optString("image", null);
        paramChannel.bookCount = paramJSONObject.optString("bookcount", null);
        paramChannel.tag = paramJSONObject.optString("tag", null);
        paramChannel.summary = paramJSONObject.optString("summary", null);
        paramChannel.url = paramJSONObject.optString("url", null);
        paramChannel.topicSummary = JsonUtil.optString(paramJSONObject, "topicSummary");
    }

    @Override
    public boolean equals(Object paramObject) {
        boolean bool = true;
        if (this != paramObject) {
            if (!(paramObject instanceof Channel)) {
                bool = false;
            } else {
                Channel localChannel = (Channel) paramObject;
                // Fields are compared in the order id, title, type, and a null field equals only a
                // null field.
                if (this.id != null ? !this.id.equals(localChannel.id) : localChannel.id != null) {
                    bool = false;
                } else if (this.title != null ? !this.title.equals(localChannel.title) : localChannel.title != null) {
                    bool = false;
                } else if (this.type != null ? !this.type.equals(localChannel.type) : localChannel.type != null) {
                    bool = false;
                }
            }
        }
        return bool;
    }

    @Override
    public int hashCode() {
        // Uses only id and title, which equals also compares, so equal channels share a hash; for
        // example, null id and null title give 31 * 0 + 0 = 0.
        return 31 * (this.id != null ? this.id.hashCode() : 0) + (this.title != null ? this.title.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the title under the label name.
        return "Channel{" + "name='" + this.title + '\'' + ", id='" + this.id + '\'' + '}';
    }

    public final boolean isValid() {
        // The default type "category" is not in the accepted list, so it fails this check, as does
        // a null or empty type or title.
        return (!TextUtils.isEmpty(this.title)) && (!TextUtils.isEmpty(this.type)) && ((this.type.equals("group")) || (this.type.equals("local")) || (this.type.equals("media")) || (this.type.equals("source")) || (this.type.equals("picture")) || (this.type.equals("url_channel")));
    }

    public interface Callback {
    }
}
