/*
 * Keeps a user's channel list, removed channel ids, sections and settings, with methods to insert,
 * merge, look up and remove channels and to cache a channel's items on disk. Order matters:
 * insertChannel places a new channel after any leading "curloc" channel and "g0"/"g1" entries, and
 * mergeChannels puts a new "curloc" channel at index 0. Cache files live in users/<userId>/ under
 * the files dir; saveChannelCache writes them and removeChannelById deletes them, so userId should
 * be set before either runs.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserChannelConfig implements Serializable {

    public LinkedList<Channel> channels;
    /**
     * Filled through addRemovedIds; getRemovedIds recreates the list if it is null.
     */
    private LinkedList<String> removedIds;

    private static final String TAG = UserChannelConfig.class.getSimpleName();

    public List<ChannelGroup2> sections;
    public String imageQuality = "medium";
    public ShareInfo settings;

    /**
     * Stays -1 until set, so cache paths built before then fall under users/-1.
     */
    public int userId = -1;

    public UserChannelConfig() {
        channels = new LinkedList<Channel>();
        removedIds = new LinkedList<String>();
        sections = new ArrayList<ChannelGroup2>();
    }

    /**
     * Recreates the list when it is null, since the public field can be set to null.
     */
    public final LinkedList<Channel> getChannels() {
        if (channels == null) {
            channels = new LinkedList<Channel>();
        }
        return channels;
    }

    public final LinkedList<String> getRemovedIds() {
        if (removedIds == null) {
            removedIds = new LinkedList<String>();
        }
        return removedIds;
    }

    /**
     * A null argument is ignored; otherwise the given list is stored by reference, so later
     * changes to it show up here.
     */
    public final void setSections(List<ChannelGroup2> sections) {
        if (sections != null) {
            this.sections = sections;
        }
    }

    /**
     * Copies into the existing list rather than replacing it, so references already obtained
     * through getChannels stay in step. A null argument is ignored.
     */
    public final void setChannels(List<Channel> channels) {
        if (channels != null) {
            this.channels.clear();
            this.channels.addAll(channels);
        }
    }

    /**
     * First drops the first entry with the same id, then inserts before the first channel that is
     * neither of type "curloc" nor has id "g0" or "g1". For [curloc, g0, A, B], X goes to index 2,
     * giving [curloc, g0, X, A, B]. If the list is empty or holds only such top entries, X is
     * appended. Existing entries need non-null ids for the first loop.
     */
    public final void insertChannel(Channel channel) {
        for (int j = 0; j < channels.size(); j++) {
            if (channels.get(j).id.equals(channel.id)) {
                channels.remove(j);
                break;
            }
        }
        boolean inserted = false;
        for (int i = 0; i < channels.size(); i++) {
            Channel tmp = channels.get(i);
            if ("curloc".equals(tmp.type) || "g0".equals(tmp.id) || "g1".equals(tmp.id)) {
                // skip the channels that always stay on top
            } else {
                channels.add(i, channel);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            channels.add(channel);
        }
    }

    /**
     * Adds only channels not already present according to Channel.equals. A "curloc" channel goes
     * to index 0 and the others go to the end, keeping their input order.
     */
    public final void mergeChannels(List<Channel> channels) {
        if (channels != null) {
            if (this.channels == null) {
                this.channels = new LinkedList<Channel>();
            }
            for (Channel channel : channels) {
                if (!getChannels().contains(channel)) {
                    if ("curloc".equals(channel.type)) {
                        getChannels().add(0, channel);
                    } else {
                        getChannels().add(channel);
                    }
                }
            }
        }
    }

    /**
     * When the stored list is null, the whole input is copied as is, duplicates included.
     * Otherwise each id is appended only if it is not already present.
     */
    public final void addRemovedIds(List<String> removedIds) {
        if (removedIds != null) {
            if (this.removedIds == null) {
                this.removedIds = new LinkedList<String>();
                this.removedIds.addAll(removedIds);
            } else {
                for (String rid : removedIds) {
                    if (!getRemovedIds().contains(rid)) {
                        getRemovedIds().add(rid);
                    }
                }
            }
        }
    }

    /**
     * Removes the first channel with the given id and deletes its untagged cache file
     * users/<userId>/<id>; files saved with a tag suffix remain. The break right after remove is
     * needed, because continuing the for-each over the modified LinkedList could throw
     * ConcurrentModificationException.
     */
    public final void removeChannelById(String id) {
        for (Channel ch : channels) {
            if (ch.id != null && ch.id.equals(id)) {
                channels.remove(ch);
                try {// remove cache files on delete
                    String path = FileStorageUtil.getFilesDirPath() + "/users/" + userId + "/"
                            + id;
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * A null id never matches, because entries with null ids are skipped and equals(null) is
     * false.
     */
    public final boolean hasChannel(String id) {
        boolean hasChannel = false;
        for (Channel ch : channels) {
            if (ch.id != null && ch.id.equals(id)) {
                hasChannel = true;
                break;
            }
        }
        return hasChannel;
    }

    /**
     * Matches by name through isSameChannel. Inside entries typed "group" that are ChannelGroup
     * instances it also checks each sub-channel, and the group entry itself is still compared.
     * Returns false for a null channel or an empty name.
     */
    public final boolean containsChannel(Channel newChannel) {
        if (newChannel == null || TextUtils.isEmpty(newChannel.name)) {
            return false;
        }

        for (Channel channel : channels) {
            if (channel.type != null && channel.type.equals("group")) {
                if (channel instanceof ChannelGroup) {
                    ChannelGroup groupChannel = (ChannelGroup) channel;
                    if (groupChannel.channels != null) {
                        for (Channel subChannel : groupChannel.channels) {
                            if (isSameChannel(subChannel, newChannel)) {
                                return true;
                            }
                        }
                    }
                }
            }

            if (isSameChannel(channel, newChannel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first channel of type "curloc", or null if there is none.
     */
    public final Channel getCurrentLocationChannel() {
        for (Channel chn : channels) {
            if (chn.type != null && chn.type.equals("curloc")) {
                return chn;
            }
        }
        return null;
    }

    /**
     * If either channel is valid, names must match ignoring case and types must match exactly;
     * otherwise the name alone decides. So "News" of type a and "news" of type b match only when
     * neither is valid. A null name on cn1 never matches.
     */
    private static boolean isSameChannel(Channel cn1, Channel cn2) {

        if (cn1 == null || cn2 == null) {
            return false;
        }

        boolean isValid1 = cn1.isValid();
        boolean isValid2 = cn2.isValid();

        if (isValid1 || isValid2) {
            if (cn1.name == null || cn1.type == null) {
                return false;
            }
            return cn1.name.equalsIgnoreCase(cn2.name) && cn1.type.equals(cn2.type);
        }

        return cn1.name != null && cn1.name.equalsIgnoreCase(cn2.name);
    }

    /**
     * Returns the first entry whose id equals the argument; a null id never matches.
     */
    public final Channel findChannelById(String id) {
        for (Channel ch : channels) {
            if (ch.id != null && ch.id.equals(id)) {
                return ch;
            }
        }
        return null;
    }

    /**
     * Matches the name ignoring case; a null or empty name returns null without scanning.
     */
    public final Channel findChannelByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Channel ch : channels) {
                if (ch != null && ch.name != null && ch.name.equalsIgnoreCase(name)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Looks the channel up by its topicSummary, ignoring case; a null or empty key returns null.
     */
    public final Channel findChannelByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            for (Channel ch : channels) {
                if (ch != null && ch.topicSummary != null
                        && ch.topicSummary.equalsIgnoreCase(key)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Runs only for a pinned channel with items, and clears pinned first, so a second call does
     * nothing until pinned is set again. Clearing cachedBitmap acts on the shared item objects,
     * and ch.items is replaced by the trimmed list (55 items become 40). The channel is then
     * written to users/<userId>/<id> plus the tag, e.g. id "c7" with tag "_v" gives .../c7_v.
     */
    public final void saveChannelCache(Channel ch, String tag) {
        if (ch == null || ch.items == null || !ch.pinned) {
            return;
        }
        ch.pinned = false;
        String path = FileStorageUtil.getFilesDirPath() + "/users/" + userId;
        File file = new File(path);
        // mkdirs creates users/<userId> on the first save.
        if (!file.exists()) {
            file.mkdirs();
        }
        // keep at most 40 items, without their bitmaps
        LinkedList<NewsItem2> saveAll = new LinkedList<NewsItem2>();
        for (int i = 0; i < 40 && i < ch.items.size(); i++) {
            NewsItem2 item = ch.items.get(i);
            item.cachedBitmap = null;
            saveAll.add(item);
        }

        ch.items = saveAll;
        path = path + "/" + ch.id;
        if (!TextUtils.isEmpty(tag)) {
            path += tag;
        }
        FileStore.write(ch, path);

    }

}
