/*
 * Loads the news list of one channel, first from a per-user file cache on a background thread and
 * then from the server's news-list-for-channel endpoint. load() looks the channel up in the
 * session, then FetchTask fills its items from disk and decides on the main thread whether to
 * fetch a fresh list or show the cached one, refreshing it in the background when it is stale.
 * Server pages go through requestPage(). When onResponse() sees a loaded first page, it pins the
 * channel, stamps the time under the key from buildHashKey(), and persist() starts SaveTask to
 * write it. That key also picks the cache file, so the timestamp map and the file read and write
 * all follow the same value.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelNewsLoader extends NewsList {
    /**
     * Filled by callback after each server result, responseTitle from the request's switchLocation
     * and responseSubtitle from its switchFromId.
     */
    public String responseTitle;
    public String responseSubtitle;
    String channelId = null;
    /**
     * Set by load() from the session or created fresh; FetchTask may swap it for the copy in the
     * session's recent list, and every later step reads whichever object is current.
     */
    public Channel channel = null;
    String title = null;
    /**
     * When non-empty, the names of these sub-channels drive buildHashKey() and requestPage() sends
     * them as a JSON subchannels parameter.
     */
    public List<Channel> subChannels = null;
    /**
     * When true, each request adds ranker=search and sets the request's loaded flag.
     */
    public boolean ranked = false;
    /**
     * Runs after each channel request returns: serverListener is told first, then the response's
     * location fields are copied into this loader and, if a channel is set, onto it.
     */
    private ChannelNewsListRequest.Listener callback = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            serverListener.onResult(request);
            responseTitle = request.switchLocation;
            responseSubtitle = request.switchFromId;

            if (channel != null) {
                channel.localChannel = request.localChannel;
                channel.channelSelection = request.channelSelection;
            }
        }
    };

    public ChannelNewsLoader(String channelId) {
        this.channelId = channelId;
    }

    /**
     * True only for a channel whose type is curloc. Such channels get a first fetch of 25 instead
     * of 50, a location refresh before each request, and a cache key built from sub-channels.
     */
    public final boolean isCurrentLocation() {
        return channel != null && "curloc".equals(channel.type);
    }

    /**
     * Returns null until load() has set channel.
     */
    public final ContactInfo getLocation() {
        if (channel == null) {
            return null;
        }
        return channel.localChannel;
    }

    @Override
    public final void load(ResultListener consumer) {
        addListener(consumer);

        newsList = null;
        // findDoc gives the session's channel object for this id; on a miss a bare Channel with
        // only the id is created, so later steps always have one to fill.
        channel = SessionManager.getInstance().findDoc(channelId);

        if (channel == null) {
            channel = new Channel();
            channel.id = channelId;
            if (newsList != null) {
                channel.items = newsList;
            }
        }

        if (newsList == null || newsList.size() <= 0) {
            // The key is computed after channel is set, because buildHashKey() depends on the
            // channel type.
            new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildHashKey());
        }

        SessionManager.getInstance().addRecent(channel);
    }

    /**
     * Loads the channel's items from disk in the background, then on the main thread chooses
     * between a fresh fetch and showing the cached list.
     */
    final class FetchTask extends AsyncTask<String, Void, Void> {
        private FetchTask() {
        }

        @Override
        protected final Void doInBackground(String... params) {
            // A channel held in the session's recent list replaces the one from load(), so items
            // already in memory are reused.
            Channel cached = SessionManager.getInstance().findRecent(channelId);
            if (cached != null) {
                channel = cached;
            }

            // Disk is read only when the channel has no items or is pinned. A non-empty key forces
            // the read even when items exist, and then a missing file clears the items instead of
            // keeping them.
            if (channel != null && (channel.items == null || channel.items.size() <= 0 || channel.pinned)) {
                UserChannelConfig userConfig = SessionManager.getInstance().getCurrentUserData();
                Channel current = channel;
                String[] extras = params;
                if ((current.items == null || current.items.size() <= 0 || !TextUtils.isEmpty(extras[0]))) {
                    String id = current.id;
                    // Cache path is the files dir, then users, the user id and the channel id,
                    // with the key appended when not empty; for example a curloc channel without
                    // sub-channels reads the file ending in the id followed by -1.
                    String subfix = FileStorageUtil.getFilesDirPath() + "/" + "users" + "/" + userConfig.userId + "/" + id;
                    Channel updated = (Channel) FileStore.read(!TextUtils.isEmpty(extras[0]) ? subfix + extras[0] : subfix);
                    if (updated != null) {
                        current.items = updated.items;
                    } else if (!TextUtils.isEmpty(extras[0])) {
                        current.items = null;
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Registers the possibly swapped channel as recent, now on the main thread.
            SessionManager.getInstance().addRecent(channel);

            // No cached items: a new empty list is shared with the channel so fetched items land
            // on the channel too, and fetch is called with a count of 50, or 25 for a curloc
            // channel.
            if (channel.items == null || channel.items.size() <= 0) {
                newsList = new LinkedList<NewsItem2>();
                channel.items = newsList;

                int count = 50;
                if ("curloc".equals(channel.type)) {
                    count = 25;
                }
                fetch(0, count, false);
            } else {
                newsList = channel.items;
                // endPos marks how far the cached list already reaches.
                endPos = newsList.size();
                if (newsList.size() <= 0) {
                    requestPage(0, DEFAULT_PAGE_SIZE, false);
                } else {
                    Channel channel = ChannelNewsLoader.this.channel;
                    long ts = 0;
                    String key = buildHashKey();
                    // The stamp is read under the same key onResponse() writes. A stamp 700000 ms
                    // old exceeds the 600000 ms limit and triggers a backfill request for page 0;
                    // one 300000 ms old does not.
                    if (channel.timestamps.containsKey(key)) {
                        ts = channel.timestamps.get(key);
                    }
                    // cached list never stamped or older than 10 minutes
                    if ((ts == 0 || System.currentTimeMillis() - ts > 600000)) {
                        // load in background
                        requestPage(0, DEFAULT_PAGE_SIZE, true);
                    }
                }
                // Cached items are shown right away, whether or not a background refresh was
                // started.
                if (newsList.size() > 0) {
                    postRefresh();
                }
            }
        }
    }

    @Override
    protected final void requestPage(int offset, int pageSize, boolean isBackfill) {
        // Channels g0 and g1 never send a server request from here.
        if ("g0".equals(channelId) || "g1".equals(channelId)) return;
        // request fills [offset, offset + pageSize)
        // refresh is when isBackfill is false
        if (channel != null && "curloc".equals(channel.type)) {
            AppStartup.refreshLocation(false);
        }

        ChannelNewsListRequest channelNewsListRequest = new ChannelNewsListRequest(requestListener,
                (byte) 0);
        channelNewsListRequest.listener = callback;
        String channelId = this.channelId;
        // For example offset 20 and pageSize 10 send cstart 20 and cend 30.
        int cend = offset + pageSize;
        boolean useranker = ranked;
        channelNewsListRequest.maxPages = offset;

        if (channelId != null) {
            channelNewsListRequest.request.putParam("channel_id", channelId);
        }
        channelNewsListRequest.cacheKey = channelId;

        channelNewsListRequest.request.putParam("cstart", offset);
        channelNewsListRequest.request.putParam("cend", cend);
        channelNewsListRequest.request.putParam("infinite", "true");
        // Sends 0 for a backfill, which is what FetchTask's stale-cache refresh uses, and 1
        // otherwise.
        channelNewsListRequest.request.putParam("refresh", isBackfill ? 0 : 1);
        // A postal code held by the application from a deep link is sent as zip.
        if (HipuApplication.getInstance().deeplinkPostCode != null) {
            channelNewsListRequest.request.putParam("zip",
                    HipuApplication.getInstance().deeplinkPostCode);
        }
        channelNewsListRequest.request.method = "POST";
        channelNewsListRequest.request.cacheEnabled = true;
        channelNewsListRequest.isPost = true;

        channelNewsListRequest.request.setPath("channel/news-list-for-channel");
        channelNewsListRequest.apiName = "news-list-for-channel";
        if (useranker) {
            channelNewsListRequest.request.putParam("ranker", "search");
        }
        channelNewsListRequest.loaded = useranker;
        channelNewsListRequest.cursor = "channel/news-list-for-channel";
        channelNewsListRequest.addDefaultFields();

        // Only a request for the first page clears the request's last docid.
        if (offset == 0) {
            channelNewsListRequest.clearLastDocid();
        }
        // Each sub-channel becomes an object with its URL-encoded title as name and its id as
        // fromid, gathered in an array under channels and sent as one string parameter. If the
        // encoding throws, that object simply lacks a name.
        if (subChannels != null && subChannels.size() > 0) {
            JSONObject extraData = new JSONObject();
            JSONArray ja = new JSONArray();
            for (Channel chn : subChannels) {
                JSONObject jo = new JSONObject();
                try {
                    JsonUtil.putStringIfNotEmpty(jo, "name",
                            URLEncoder.encode(chn.title, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JsonUtil.putStringIfNotEmpty(jo, "fromid", chn.id);
                ja.put(jo);
            }
            try {
                extraData.putOpt("channels", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (channelNewsListRequest.request != null) {
                channelNewsListRequest.request.putParam("subchannels", extraData.toString());
            }
        }

        // waitForSession() is called last, after every parameter has been set.
        channelNewsListRequest.waitForSession();
    }

    @Override
    protected final void onResponse(Task task) {
        super.onResponse(task);
        if (loaded) {
            if (channel != null && start == 0) {
                channel.pinned = true;
                Channel chn = channel;
                String key = buildHashKey();
                long current = System.currentTimeMillis();
                chn.timestamps.put(key, current);
                persist();
            }
        }
    }

    /**
     * Returns the cache key suffix: empty for a channel whose type is not curloc, a hash of
     * sub-channel names otherwise, or -1 when there are no sub-channels. The hash follows the
     * List.hashCode pattern, so names with hash codes a and b give 31 * (31 + a) + b and their
     * order matters.
     */
    private String buildHashKey() {
        String ids = "";
        if (channel != null && !channel.type.equals("curloc")) {
            return ids;
        }
        if (subChannels != null && subChannels.size() != 0) {
            int hash = 1;
            for (Channel sub : subChannels) {
                hash = 31 * hash + sub.name.hashCode();
                String chnInName = "channel: " + sub.name + "; hash: " + hash;
            }
            return String.valueOf(hash);
        }
        return "-1";
    }

    @Override
    public final void persist() {
        if (channel != null && channel.pinned) {
            new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildHashKey());
        }
    }

    /**
     * Writes the channel cache for the current user under the given key, then clears pinned; after
     * that persist() does nothing until onResponse() pins the channel again.
     */
    final class SaveTask extends AsyncTask<String, Void, Void> {
        private SaveTask() {
        }

        @Override
        protected final Void doInBackground(String... params) {
            UserChannelConfig userConfig = SessionManager.getInstance().getCurrentUserData();
            // Nothing is saved while no user data is available.
            if (channel != null && userConfig != null) {
                userConfig.saveChannelCache(channel, params[0]);
                channel.pinned = false; // reset it
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
