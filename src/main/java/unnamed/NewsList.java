/*
 * Base for paged news lists. A caller registers a ResultListener, then calls load and later
 * loadNextPage or fetch. fetch resets paging state for offset 0, stores start and pageSize, and
 * hands off to the subclass's requestPage. Finished requests reach requestListener: content
 * requests copy images and cache flags onto matching items and may chain an OfflineDownloadTask,
 * while other tasks go to onResponse on success or to notifyListeners and onError on failure. The
 * requesting flag allows one page request at a time, and endReached, endPos and removedCount track
 * how far paging has got.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public abstract class NewsList {
    /**
     * Per-page callback: start is the requested offset, errorCode is a string resource id or -1
     * when there is none, and resetView carries the caller's forceRefresh flag.
     */
    public interface ResultListener {
        void onResult(int start, boolean success, int errorCode,
                             boolean resetView);
    }

    protected static final String TAG = NewsList.class.getSimpleName();
    /**
     * Public and mutable, so changing it affects every list that reads it afterwards.
     */
    public static int DEFAULT_PAGE_SIZE = 30;
    protected int pageSize = DEFAULT_PAGE_SIZE;
    public String pageToken;
    protected boolean endReached = false;
    /**
     * Offset of the latest page request. fetch sets it, and onResponse reads it to choose between
     * replacing and appending.
     */
    protected volatile int start = 0;
    /**
     * Offset for the next page, kept as list size minus removedCount.
     */
    protected int endPos = 0;
    protected int total = 0;
    /**
     * Sum of refreshDividerCount over the responses since the last offset-0 fetch. It is
     * subtracted from the list size so that those entries don't push the next page offset forward.
     */
    private int removedCount = 0;
    protected LinkedList<NewsItem2> newsList = null;
    /**
     * Filters a ChannelNewsListRequest's items in place. It drops null items and items without a
     * docId, as well as NEWS items whose docId hash code is in SessionManager's deletedDocIds.
     */
    protected ChannelNewsListRequest.Listener serverListener = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            if (request.response.success) {
                List<NewsItem2> items = request.items;
                if (items != null && items.size() > 0) {
                    /* clear deleted news */
                    ArrayList<Integer> ids = SessionManager
                            .getInstance().deletedDocIds;
                    HipuApplication.getInstance().getApplicationContext();
                    for (int i = 0; i < items.size(); i++) {
                        NewsItem2 item = items.get(i);
                        boolean delete = false;
                        if (item != null && item.docId != null) {
                            if (item.type == NewsItem2.ArticleType.NEWS) {
                                if (ids.contains(item.docId.hashCode())) {
                                    delete = true;
                                }
                            }
                        } else {
                            delete = true;
                        }

                        if (delete) {
                            // Decrementing i after the remove re-checks the index that now holds
                            // the following item.
                            items.remove(i);
                            i--;
                        }
                    }

                    // remove duplicated items
                    if (start != 0 && items != null && !items.isEmpty()
                            && newsList != null && !newsList.isEmpty()) {
                        HashSet<String> set = new HashSet<String>(
                                newsList.size());
                        for (NewsItem2 item : newsList)
                            set.add(item.docId);

                        for (int i = 0; i < items.size(); i++) {
                            NewsItem2 item = items.get(i);
                            if (set.contains(item.docId)) {
                                items.remove(i);
                                i--;
                            }
                        }
                    }
                    StringBuilder s = new StringBuilder(50);
                    s.append("has result. mStart =").append(start)
                            .append(" mEndPos = ").append(endPos);
                } else {
                    StringBuilder s = new StringBuilder(50);
                    s.append("empty result. mStart =").append(start);
                }
            }
        }
    };
    protected boolean requesting = false;
    protected long lastUpdateTime = 0L;
    protected TaskListener requestListener = new TaskListener() {
        @Override
        public final void onTaskDone(Task task) {
            Date date = new Date();
            // Records completion time in epoch milliseconds whether or not the task succeeded.
            lastUpdateTime = date.getTime();
            if (task instanceof ContentRequest) {
                ContentRequest request = (ContentRequest) task;
                // Cleared on every returned content request, so the check below may start the next
                // block.
                offlineDownloading = false;
                if (request.getResult().isSuccess()) {
                    LinkedList<NewsItem2> items = request.documents;
                    if (request.response.success) {
                        // Each downloaded document updates the first list item with the same
                        // docId, copying its image and extraInfo and setting cached; a docId not
                        // in the list is ignored.
                        if (items != null && newsList != null) {
                            for (NewsItem2 item : items) {
                                for (int i=0; i<newsList.size(); i++) {
                                    NewsItem2 news = newsList.get(i);
                                    if (item.docId.equals(news.docId)) {
                                        news.image = item.image;
                                        news.cached = true;
                                        news.extraInfo = item.extraInfo;
                                        break;
                                    }
                                }
                            }

                            if (items != null && items.size() > 0
                                    && !suspended) {
                                // The last downloaded docId becomes the anchor that the next block
                                // starts after.
                                String docId = items.getLast().docId;

                                // Chaining happens only for PopularNewsList on a high-end device
                                // while not suspended. It also needs Wi-Fi, or a null anchor
                                // docId.
                                if (!offlineDownloading
                                        && HipuApplication.getInstance()
                                                .isHighEndDevice()
                                        && NewsList.this instanceof PopularNewsList) {
                                    if (docId == null
                                            || HipuApplication.getInstance().networkTypeCode == ConnectivityManager.TYPE_WIFI) {
                                        offlineDownloading = true;
                                        (new OfflineDownloadTask())
                                                .executeOnExecutor(
                                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                                        new String[] { docId });
                                    } else {
                                        offlineDownloading = false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Any task other than ContentRequest ends the page request. requesting is cleared
                // before either branch, so fetch can run again.
                int errorCode = task.getResult().code;
                requesting = false;
                if (errorCode == 0) {
                    onResponse(task);
                } else {
                    // Error code 3 shows R.string.network_error_not_commit; any other nonzero code
                    // shows R.string.communication_error.
                    int err = errorCode == 3 ? R.string.network_error_not_commit
                            : R.string.communication_error;
                    notifyListeners(start, false, err, false);
                    onError();
                }
            }
        }

        @Override
        public final void onCancel() {
            // requesting is cleared here, so fetch can start a new request after a cancel.
            requesting = false;
            notifyListeners(start, false, -1, false);
        }
    };
    protected boolean loaded = false;
    /**
     * Called in the order they were added; a listener added twice is called twice.
     */
    protected LinkedList<ResultListener> listeners = new LinkedList<ResultListener>();
    /**
     * While true, a finished content request does not chain the next offline block.
     */
    public volatile boolean suspended = false;
    /**
     * Set while an offline block is in progress and checked before another block is chained.
     */
    private volatile boolean offlineDownloading = false;

    public final int getTotal() {
        return total;
    }

    public final void addListener(ResultListener r) {
        listeners.add(r);
    }

    public final void removeListener(ResultListener r) {
        listeners.remove(r);
    }

    /**
     * Never returns null: on the first call an empty list is created and kept.
     */
    public final LinkedList<NewsItem2> getNewsList() {
        if (newsList == null) {
            newsList = new LinkedList<NewsItem2>();
        }
        return newsList;
    }

    /**
     * A pos equal to the size appends. A larger pos or a null list leaves the list unchanged.
     */
    public final void insertItem(NewsItem2 item, int pos) {
        if (newsList != null && newsList.size() >= pos) {
            newsList.add(pos, item);
        }
    }

    /**
     * Linear search for the first matching docId. docId must not be null, since equals is called
     * on it.
     */
    public final int indexOf(String docId) {
        if (newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                if (docId.equals(newsList.get(i).docId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Inside an INSTANT_FEEDBACK card, the labelled break stops searching that card only, and the
     * scan goes on to the next item. For any other item, the first docId match ends the whole
     * search.
     */
    public final void markRead(String docId) {
        if (newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                NewsItem2 item = newsList.get(i);
                if (item.type == NewsItem2.ArticleType.INSTANT_FEEDBACK) {
                    instantFeedbackBloc: {
                        InstantFeedbackCard instant = (InstantFeedbackCard) item.feedItem;
                        for (NewsItem2 info : instant.documents) {
                            if (docId.equals(info.docId)) {
                                info.read = true;
                                break instantFeedbackBloc;
                            }
                        }
                    }
                } else {
                    if (docId.equals(newsList.get(i).docId)) {
                        newsList.get(i).read = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests the page after the items already held, using size minus removedCount as the offset:
     * 45 items with 5 removed fetch DEFAULT_PAGE_SIZE items from offset 40. Returns false when
     * paging has ended, a request is in flight, or fetch declines.
     */
    public boolean loadNextPage() {
        boolean fetching = false;

        if (endReached || requesting) {
            return false;
        }

        if (newsList != null) {
            endPos = newsList.size() - removedCount;
        } else {
            endPos = 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("fetch next page news list called. start=").append(endPos);

        fetching = fetch(endPos, DEFAULT_PAGE_SIZE, false);
        return fetching;

    }

    public abstract void load(ResultListener r);

    protected abstract void requestPage(int start, int size,
            boolean forceUpdate);

    public final boolean isEmpty() {
        return newsList == null || newsList.size() <= 0;
    }

    public final boolean isEndReached() {
        return endReached;
    }

    /**
     * An offset-0 request is allowed even after endReached and resets total, endReached and
     * removedCount; any other offset needs paging to still be open. Nothing is sent while
     * requesting is true.
     */
    public final boolean fetch(int start, int size, boolean forceUpdate) {
        boolean fetching = false;
        if (!requesting && (start == 0 || !endReached)) {
            if (start == 0) {
                total = 0;
                endReached = false;
                removedCount = 0;
            }
            this.start = start;
            this.pageSize = size;

            loaded = false; // reset loaded
            requestPage(start, size, forceUpdate);
            // Set only after requestPage returns, so a subclass's requestPage still sees
            // requesting as false.
            requesting = true;
            fetching = true;
        }
        return fetching;
    }

    /**
     * Null entries in the listener list are skipped.
     */
    protected final void notifyListeners(int start, boolean refreshSucc,
            int errmsgID, boolean forceRefresh) {
        if (listeners != null) {
            for (ResultListener l : listeners) {
                if (l != null) {
                    l.onResult(start, refreshSucc, errmsgID, forceRefresh);
                }
            }
        }
    }

    protected void onError() {
    }

    /**
     * Default handling for ChannelNewsListRequest results; subclasses that use other request types
     * override it.
     */
    protected void onResponse(Task task) {
        ChannelNewsListRequest request = (ChannelNewsListRequest) task;
        pageToken = request.searchHint;
        // A failed response leaves the list untouched. Code 44 reports R.string.search_illegal;
        // any other code reports -1.
        if (!request.response.success) {
            StringBuilder s = new StringBuilder(50);
            s.append("api failed. mStart =").append(start);

            if (request.response.code == 44) {
                notifyListeners(start, false, R.string.search_illegal, false);
            } else {
                notifyListeners(start, false, -1, false);
            }
        } else {
        	loaded = true;
            // Offset 0 replaces the list, and total becomes the smaller of freshCount and the page
            // size, so 30 items with a freshCount of 8 give a total of 8.
            if (start == 0) {
                if (newsList == null) {
                    newsList = new LinkedList<NewsItem2>();
                } else {
                    newsList.clear();
                }
                List<NewsItem2> items = request.items;
                if (items != null)
                    newsList.addAll(items);
                total = Math.min(request.freshCount, items == null ? 0
                        : items.size());

            } else {
                // Later pages append, and total becomes the page size; a null items list leaves
                // total as it was.
                List<NewsItem2> items = request.items;
                if (items != null) {
                    total = items.size();
                    newsList.addAll(items);
                }
            }

            // removedCount builds up across pages: with 60 items and divider counts of 2 then 1,
            // endPos is 57.
            removedCount += request.refreshDividerCount;
            endPos = newsList.size() - removedCount;

            // An empty later page ends paging and is reported as a failure; an offset-0 page is
            // always reported as a success, even with no items.
            if (total <= 0 && start != 0) {
                endReached = true;
                StringBuilder s = new StringBuilder(50);
                s.append("empty result. mStart =").append(start);

                notifyListeners(start, false, -1, false);
            } else {
                endReached = false;
                notifyListeners(start, true, -1, false);
            }
        }
    }

    public static void onInit() {
    }

    /**
     * Listeners are called on the main thread with offset 0 and resetView true.
     */
    protected final void postRefresh() {
        HipuApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                notifyListeners(0, true, -1, true);
            }
        });
    }

    public void persist() {
    }

    /**
     * Lists that return false make removeItem do nothing.
     */
    protected boolean shouldCache() {
        return true;
    }

    /**
     * A top-level NEWS or ADVERTISE match is removed and ends the scan; only the NEWS case
     * persists. For NEWSLIST items, the first matching sub-item is removed, and the scan goes on
     * to later items.
     */
    public final void removeItem(String docId) {
        if (!shouldCache() || newsList == null)
            return;

        boolean persistNow = false;
        for (int i = 0; i < newsList.size(); i++) {
            NewsItem2 item = newsList.get(i);
            if (item.type == NewsItem2.ArticleType.NEWS
                    && TextUtils.equals(item.docId, docId)) {
                newsList.remove(i);
                persistNow = true;
                break;
            }

            if (item.type == NewsItem2.ArticleType.NEWSLIST) {
                List<NewsItem2> sublist = (List<NewsItem2>) item.feedItem.getItems();
                if (sublist != null) {
                    for (NewsItem2 sub : sublist) {
                        if (TextUtils.equals(sub.docId, docId)) {
                            // The break follows the remove at once, so the for-each iterator is
                            // never advanced over the changed list.
                            sublist.remove(sub);
                            persistNow = true;
                            break;
                        }
                    }
                }
            }

            // removing an ad alone does not trigger persisting
            if (item.type == NewsItem2.ArticleType.ADVERTISE && TextUtils.equals(item.docId, docId)) {
                newsList.remove(i);
                break;
            }
        }
        if (persistNow) {
            persist();
        }
    }

    /**
     * A null item stops the scan. A top-level NEWS match sets the state and returns; inside a
     * NEWSLIST only the first match in each sublist is set, and the scan continues.
     */
    public final void setItemState(String docId, int state) {
        if (newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                NewsItem2 item = newsList.get(i);
                if (item == null)
                    break;

                if (item.type == NewsItem2.ArticleType.NEWS
                        && TextUtils.equals(item.docId, docId)) {
                    item.state = state;
                    return;
                }
                if (item.type == NewsItem2.ArticleType.NEWSLIST) {
                    List<NewsItem2> sublist = (List<NewsItem2>) item.feedItem.getItems();
                    if (sublist != null) {
                        for (NewsItem2 sub : sublist) {
                            if (TextUtils.equals(sub.docId, docId)) {
                                sub.state = state;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefetches content for up to 20 uncached NEWS items that follow the anchor docId in the
     * list.
     */
    final class OfflineDownloadTask extends
            AsyncTask<String, Void, Integer> {
        private List<NewsItem2> snapshot;

        @Override
        protected final void onPreExecute() {
            // Copied on the main thread before the background step, so later changes to newsList
            // don't affect the scan.
            snapshot = NewsList.this.newsList == null ? null
                    : new ArrayList<NewsItem2>(NewsList.this.newsList);
        }

        @Override
        protected final Integer doInBackground(String... ids) {
            List<NewsItem2> newsList = snapshot;
            String topId = ids[0];
            if (newsList != null && newsList.size() > 0) {
                try {
                    final int kBlockSize = 20;

                    NewsItem2[] items = new NewsItem2[kBlockSize];
                    int count = 0;

                    // starts after the matching document, otherwise after the first item
                    int start = 1;
                    // If topId is not found, or a null item comes first, start stays 1.
                    if (topId != null) {
                        for (int i = 0; i < newsList.size(); i++) {
                            NewsItem2 item = newsList.get(i);
                            if (item == null) {
                                break;
                            }
                            String docId = item.docId;
                            if (docId != null && docId.equals(topId)) {
                                start = i + 1;
                                break;
                            }
                        }
                    }

                    // Skips items with dtype 10 or 20, items that are already cached, and
                    // non-NEWS items.
                    for (int i = start; i < newsList.size() && count < kBlockSize; i++) {
                        NewsItem2 item = newsList.get(i);
                        if (item != null
                                && item.type == NewsItem2.ArticleType.NEWS
                                && !item.cached && item.dtype != 10
                                && item.dtype != 20) {
                            items[count++] = item;
                        }
                    }

                    // markCached gets the whole 20-slot array; slots past count stay null.
                    if (count != 0)
                        NewsDatabase.markCached(items);

                    int n = 0;

                    String[] docs = new String[kBlockSize];
                    // Only items whose cached flag is still false after markCached are requested;
                    // slots of docs past n stay null.
                    for (int i = 0; i < count; i++) {
                        NewsItem2 item = items[i];
                        if (item != null && !item.cached) {
                            docs[n++] = item.docId;
                        }
                    }

                    if (n > 0) {
                        ContentRequest request = new ContentRequest(
                                requestListener, (byte) 0);
                        request.setDocIds(docs, true, true);
                        request.request.putParam("offline_download", true);
                        request.waitForSession();
                        // Stays true until requestListener receives this ContentRequest back.
                        offlineDownloading = true;
                    } else {
                        offlineDownloading = false;
                    }
                } catch (IndexOutOfBoundsException e) {
                }
                // Returns null after a scan, or -1 when the snapshot was null or empty.
                return null;
            } else
                return -1;
        }
    }
}
