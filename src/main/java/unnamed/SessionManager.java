/*
 * Keeps process-wide session state in one lazily created instance: the account and cookie,
 * per-user channel configurations, cached news lists, recently opened channels, and records of
 * visited and deleted documents. The constructor restores visited documents from a file. load()
 * pulls the account, cookie, stored best news, stored user config and deleted ids from disk and
 * preferences, and resets the in-memory caches; save() writes them back. clearAll() wipes stored
 * data and then swaps in a fresh, saved instance through reset(), so references to the old
 * instance go stale.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SessionManager instance;
    public boolean loaded = false;
    public boolean pendingRefresh;
    public boolean inited = false;
    public boolean hasPending = false;
    public String sessionToken;
    public long syncTime = 0;
    public int pushNewCount = 0;
    public String lastPushNews = null;
    public boolean hasNewPush = false;
    public boolean hasUnread = false;
    public ExploreData userProfile = null;
    public LinkedList<unnamed.ExploreV3Fragment.ListItem> callbacks = null;
    public LinkedList<NewsItem2> newsListCache = null;
    public NewsList sceneController = null;
    public LinkedList<NewsItem2> bestNews = null;
    public LinkedList<Object> extras = null;
    public LinkedList<Channel> rotatingItems = null;
    public LinkedList<NewsItem2> hotNews = null;
    /**
     * Ids of documents the user removed; load() replaces this with the stored list when one
     * exists, and save() writes it to deletedDocList.
     */
    public ArrayList<Integer> deletedDocIds = new ArrayList<Integer>(200);
    public int newsOffset = 0;
    public String lastKey;
    public int lastPosition = -1;
    public int sequenceNum = -1;
    /**
     * Visited documents keyed by id, restored in the constructor and written by save(); hasVisited
     * checks only for the key.
     */
    public HashMap<String, LabelCount> visitedDocs;
    /**
     * These flags gate saveBestNews and saveHotNews: a change to those lists is written only if
     * the matching flag was set.
     */
    public boolean bestNewsDirty = false;
    public boolean hotNewsDirty = false;
    /**
     * When set, save() empties visitedDocs before writing it, so the stored file ends up empty.
     */
    public boolean clearVisited = false;
    public UserAccount account = null;
    public String cookie = null;
    public List<UserChannelConfig> userDataItems = new LinkedList<UserChannelConfig>();
    public LinkedList<Channel> localDocs = new LinkedList<Channel>();
    public LinkedList<Channel> remoteDocs = new LinkedList<Channel>();
    public LinkedList<Channel> historyDocs;
    public LinkedList<Channel> pendingItems;
    /**
     * Holds at most eight channels; addRecent and findRecent access it under the instance lock.
     */
    LinkedList<Channel> recentItems;
    int counter = 0;

    private SessionManager() {
        newsListCache = null;
        historyDocs = new LinkedList<Channel>();
        // When the read yields null, an empty map is used instead.
        visitedDocs = (HashMap<String, LabelCount>) FileStore.read(FileStorageUtil.getFilesDirPath() + "/visitedDocs");
        if (visitedDocs == null) {
            visitedDocs = new HashMap<String, LabelCount>();
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads from each constructing one.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null)
                    instance = new SessionManager();
            }
        }
        return instance;
    }

    /**
     * Replaces the singleton with a fresh instance and saves it at once, so everything save()
     * writes is overwritten with the new, empty state.
     */
    public static void reset() {
        synchronized (SessionManager.class) {
            instance = null;
            instance = new SessionManager();
            instance.save();
        }
    }

    /**
     * Re-reads persisted state. userDataItems is replaced before loadUserData runs, so afterwards
     * it holds at most the one stored config; bestNews keeps its current value when no file
     * exists.
     */
    public final void load() {
        this.account = UserAccount.loadAccount();
        this.cookie = HipuApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie", null);
        
        this.userDataItems = new LinkedList<UserChannelConfig>();
        loadBestNews();
        
        loadUserData();

        // Load the deleted document list.
        ArrayList<Integer> documentList = (ArrayList<Integer>) FileStore.read(FileStorageUtil.getFilesDirPath() + "/deletedDocList");
        if (documentList != null) {
            deletedDocIds = documentList;
        }
        if (deletedDocIds == null) {
            deletedDocIds = new ArrayList<Integer>(600);
        }

        // Caches and paging state are reset so that lists built before load() are not reused.
        this.loaded = false;
        this.inited = false;
        this.hasPending = false;
        this.newsListCache = null;
        this.rotatingItems = null;
        this.extras = null;
        this.hotNews = null;

        this.newsOffset = 0;
        this.lastKey = null;

        this.recentItems = new LinkedList<Channel>();
        this.historyDocs = new LinkedList<Channel>();
        
        this.pushNewCount = PreferenceUtils.getInt("push_new_count");
        this.lastPushNews = PreferenceUtils.getString("last_push_news");
        this.hasNewPush = PreferenceUtils.getBoolean("has_new_push");
        
    }

    /**
     * Writes, in order: the account, best and hot news (each only if dirty), the user config
     * without channel articles, deleted ids, push counters, then visited documents.
     */
    public final void save() {
        this.getAccount().saveAccount();
        // getAccount never returns null, so this call always yields a config.
        UserChannelConfig userData = getCurrentUserData();
        saveBestNews();
        saveHotNews();
        LinkedList<Channel> items = userData.getChannels();
        if (items == null) {
            items = new LinkedList<Channel>();
        }
        // Don't save the items.
        int size = items.size();
        // Each channel's article list is detached and kept by index, so the userData file holds
        // the channel setup without articles; the loop after the write puts each list back on its
        // channel.
        Object[] rawItems = new Object[size];
        for (int i = 0; i < size; i++) {
            Channel c = items.get(i);
            rawItems[i] = c.items;
            c.items = null;
        }
        FileStore.write(userData, FileStorageUtil.getFilesDirPath() + "/userData");
        // Restore the items.
        for (int i = 0; i < size; i++) {
            Channel c = items.get(i);
            c.items = (LinkedList<NewsItem2>) rawItems[i];
        }
        if (deletedDocIds != null) {
            String output = FileStorageUtil.getFilesDirPath() + "/deletedDocList";
            FileStore.write(deletedDocIds, output);
        }
        
        PreferenceUtils.putInt("push_new_count", this.pushNewCount);
        PreferenceUtils.putString("last_push_news", this.lastPushNews);
        PreferenceUtils.putBoolean("has_new_push", this.hasNewPush);
        if (this.clearVisited) {
            this.visitedDocs.clear();
        }
        FileStore.write(visitedDocs, FileStorageUtil.getFilesDirPath() + "/visitedDocs");
    }

    /**
     * Removes null entries and the first entry with the same userId, then appends data at the end.
     * Example: adding a new u1 to [null, u1, u2] gives [u2, u1].
     */
    public final void addUserData(UserChannelConfig data) {
        int i;
        for (i = 0; i < this.userDataItems.size(); i++) {
            if (this.userDataItems.get(i) == null) {
                this.userDataItems.remove(i);
                i--;
            } else if (this.userDataItems.get(i).userId == data.userId) {
                this.userDataItems.remove(i);
                break;
            }
        }

        this.userDataItems.add(data);
    }




    /**
     * Finds the config for the current account's user id and registers a new one when none exists.
     * A non-negative id is appended directly; a negative id goes through addUserData, which
     * replaces the entry with that id, so each call then registers a fresh config. getAccount
     * never returns null, so the result is never null.
     */
    public final UserChannelConfig getCurrentUserData() {
        UserAccount account = SessionManager.getInstance().getAccount();
        UserChannelConfig data = null;
        int userId = -1;
        if (account != null) {
            userId = SessionManager.getInstance().account.userId;
            if (userId >= 0) {
                for (UserChannelConfig d : this.userDataItems) {
                    if (d!= null && d.userId == userId) {
                        data = d;
                        break;
                    }
                }
                if (data == null) {
                    data = new UserChannelConfig();
                    data.userId = userId;
                    this.userDataItems.add(data);
                }
            }
            if (data == null) {
                data = new UserChannelConfig();
                data.userId = account.userId;
                SessionManager.getInstance().addUserData(data);
            }
        }

        return data;
    }

    /**
     * Writes at most the first 60 entries, keeping only those with a negative orderIndex. content
     * is cleared on the list's own objects, so the items in memory lose it too; nothing is written
     * unless bestNewsDirty is set.
     */
    public final void saveBestNews() {
        if (this.bestNews == null || !this.bestNewsDirty)
            return;

        LinkedList<NewsItem2> tmpBest = new LinkedList<NewsItem2>();
        for (int i = 0; i < 60 && i < this.bestNews.size(); i++) {
            NewsItem2 best = this.bestNews.get(i);
            best.content = null;
            if (best.orderIndex < 0) {
                tmpBest.add(best);
            }
        }
        FileStore.write(tmpBest, FileStorageUtil.getFilesDirPath() + "/bestNewsList");
        this.bestNewsDirty = false;
    }

    /**
     * Leaves bestNews unchanged when there is no stored list.
     */
    public final void loadBestNews() {
        Object bestNewsData = FileStore.read(FileStorageUtil.getFilesDirPath() + "/bestNewsList");
        if (bestNewsData != null) {
            this.bestNews = (LinkedList<NewsItem2>) bestNewsData;
        }

    }

    public static LinkedList<NewsItem2> loadPushNews() {
        Object pushNewsData = FileStore.read(FileStorageUtil.getFilesDirPath() + "/pushNewsList");
        if (pushNewsData != null) {
            LinkedList<NewsItem2> pushNews = (LinkedList<NewsItem2>) pushNewsData;
            return pushNews;
        } else {
            return null;
        }
    }

    public static void savePushNews(List<NewsItem2> pushNews) {
        FileStore.write(pushNews, FileStorageUtil.getFilesDirPath() + "/pushNewsList");
    }


    /**
     * Works like saveBestNews, but is capped at 40 entries and keeps every entry regardless of
     * orderIndex.
     */
    public final void saveHotNews() {
        if (this.hotNews == null || !this.hotNewsDirty)
            return;

        LinkedList<NewsItem2> tmpHot = new LinkedList<NewsItem2>();
        for (int i = 0; i < 40 && i < this.hotNews.size(); i++) {
            NewsItem2 hot = this.hotNews.get(i);
            hot.content = null;
            tmpHot.add(hot);
        }
        FileStore.write(tmpHot, FileStorageUtil.getFilesDirPath() + "/hotNewsList");
        this.hotNewsDirty = false;
    }



    /**
     * Appends the stored config, if any, without checking for an entry that already has the same
     * userId.
     */
    public final void loadUserData() {
        String input = FileStorageUtil.getFilesDirPath() + "/userData";
        Object data = FileStore.read(input);
        if (data != null) {
            UserChannelConfig rawData = (UserChannelConfig) data;
            UserChannelConfig userData = rawData;
            this.userDataItems.add(userData);
        }
    }

    /**
     * Adds a recently visited channel to the recent list, which keeps at most eight channels.
     */
    public final void addRecent(Channel channel) {
        if (TextUtils.isEmpty(channel.id))
            return;

        synchronized (instance) {
            if (this.recentItems == null)
                this.recentItems = new LinkedList<Channel>();
            boolean duplicated = false;

            for (Channel c : this.recentItems) {
                if (c.id.equals(channel.id)) {
                    duplicated = true;
                    break;
                }
            }
            // An id already in the list leaves the list unchanged, including its order.
            if (duplicated)
                return;

            // At capacity the oldest channel is evicted; when its status is 0 its articles are
            // dropped as well.
            if (this.recentItems.size() >= 8) {
                Channel channel2 = this.recentItems.removeFirst();
                if (channel2.status == 0) {
                    channel2.items = null;
                }
                this.recentItems.add(channel);
                return;
            }

            this.recentItems.add(channel);
        }
    }

    /**
     * Compares ids null-safely, and creates the list when load() has not run yet.
     */
    public final Channel findRecent(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        synchronized (instance) {
            if (this.recentItems == null)
                this.recentItems = new LinkedList<Channel>();
            for (Channel c : this.recentItems) {
                if (c.id != null && c.id.equals(channelId))
                    return c;
            }
            return null;
        }
    }

    /**
     * Looks a channel up by id. Recent channels are checked first. If the current user's config
     * lacks the id, localDocs, remoteDocs and pendingItems are searched in that order, and any of
     * those lists that is null is created empty; otherwise the user's config supplies the channel.
     * Returns null when no source has it.
     */
    public final Channel findDoc(String docId) {
        Channel doc = this.findRecent(docId);
        if (doc != null) {
            return doc;
        }
        UserChannelConfig data = this.getCurrentUserData();
        if (data == null || !data.hasChannel(docId)) {
            SessionManager manager = SessionManager.getInstance();
            LinkedList<Channel> local = manager.localDocs;
            if (local != null) {
                for (Channel c : local) {
                    if (c.id != null && c.id.equals(docId))
                        return c;
                }
            } else
                manager.localDocs = new LinkedList<Channel>();
            LinkedList<Channel> remote = manager.remoteDocs;
            if (remote != null) {
                for (Channel c : remote) {
                    if (c.id != null && c.id.equals(docId))
                        return c;
                }
            } else
                manager.remoteDocs = new LinkedList<Channel>();
            LinkedList<Channel> pending = manager.pendingItems;
            if (pending != null) {
                for (Channel c : pending) {
                    if (c.id != null && c.id.equals(docId))
                        return c;
                }
            } else
                manager.pendingItems = new LinkedList<Channel>();

            return null;
        }

        return data.findChannelById(docId);
    }

    /**
     * Persists only when the value changes, storing the time of the change as last_login; commit()
     * writes synchronously.
     */
    public final void setCookie(String cookie) {
        if (this.cookie == null || !this.cookie.equals(cookie)) {
            this.cookie = cookie;
            SharedPreferences.Editor preferences = HipuApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
            preferences.putString("cookie", this.cookie);
            preferences.putLong("last_login", new Date().getTime());
            preferences.commit();
        }
    }

    /**
     * Creates an empty UserAccount on first use so callers never get null; the lock on this stops
     * two threads each creating one.
     */
    public final UserAccount getAccount() {
        if (this.account == null) {
            synchronized (this) {
                if (this.account == null)
                    this.account = new UserAccount();
            }
        }
        return this.account;
    }

    /**
     * Offline downloads are stopped before the account changes, and null is replaced by a new
     * empty account.
     */
    public final void setAccount(UserAccount account) {
        OfflineCache.getInstance().stopDownloads();
        if (account == null) {
            this.account = new UserAccount();
        } else {
            this.account = account;
        }
    }

    /**
     * Signs out and wipes local data. It deletes the cached avatar image, clears in-memory lists,
     * stored best news, caches, message stores and several preference files, and then calls
     * reset().
     */
    public final void clearAll() {
        if (this.account != null && this.account.profileUrl != null) {
            String path = FileStorageUtil.getImageFilePath(this.account.profileUrl, 0);
            // Errors while deleting the avatar file are ignored, so the rest of the wipe still
            // runs.
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        this.account = null;
        if (this.localDocs != null) {
            this.localDocs.clear();
        }
        if (this.extras != null) {
            this.extras.clear();
        }
        if (this.bestNews != null) {
            this.bestNews.clear();
        }
        String path = FileStorageUtil.getFilesDirPath() + "/bestNewsList";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // bestNews has just been cleared, so this writes an empty list when bestNewsDirty is set
        // and does nothing otherwise.
        saveBestNews();
        this.pushNewCount = 0;
        this.hasNewPush = false;
        this.lastPushNews = null;
        this.loaded = false;
        this.newsOffset = 0;
        this.lastKey = null;
        if (this.pendingItems != null) {
            this.pendingItems.clear();
        }
        this.userDataItems.clear();
        NewsCache.clear();
        ChatMessageStore.clear();
        HipuApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        FtueManager ftueManager = FtueManager.getInstance();
        if (ftueManager.prefs != null) {
            ftueManager.prefs.edit().clear().commit();
        }
        MessageStore.clearMessages();
        UserAccount.clearSharedPrefs();
        FileStorageUtil.deleteDigestFiles();
        // After this call getInstance returns a new instance, while this object keeps its partly
        // cleared fields.
        reset();
    }
    
    public final boolean hasVisited(String docId) {
        return this.visitedDocs.containsKey(docId);
    }
}
