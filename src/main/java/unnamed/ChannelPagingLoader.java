/*
 * Pages through a channel's news with NewsFetcher.fetchNews on a background thread instead of
 * server requests, appending each page to newsList. loadNextPage() uses the loading flag to keep
 * one page in flight and stops once an empty page sets endReached; PageTask then updates the list
 * and notifies listeners on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

public final class ChannelPagingLoader extends NewsList {
    // Loads a chunk of news and supports paging.
    private final String channelId;
    /**
     * True from the start of a page task until its onPostExecute, so a second call meanwhile
     * returns false.
     */
    private boolean loading = false;
    private int pageStart;
    /**
     * Passed unchanged as the last argument of every fetchNews call.
     */
    private int pageSize2;

    public ChannelPagingLoader(String channelId, int start, int pageSize) {
        this.channelId = channelId;
        pageStart = start;
        pageSize2 = pageSize;
    }

    @Override
    public final void load(ResultListener consumer) {
        addListener(consumer);
        newsList = new LinkedList<>();
        loadNextPage();
    }

    @Override
    public final boolean loadNextPage() {
        if (endReached || loading) return false;
        // start loading
        if (newsList != null) {
            endPos = newsList.size();
        } else {
            endPos = 0;
        }
        loading = true;
        PageTask task = new PageTask();
        if (endPos == 0) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endPos, pageStart
                    + DEFAULT_PAGE_SIZE);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endPos, DEFAULT_PAGE_SIZE);
        }
        return true;
    }

    @Override
    protected final void requestPage(int offset, int pageSize, boolean isBackfill) {
        // This loader does not use requests.
    }

    @Override
    protected final void onResponse(Task resp) {
        // This loader does not use response.
    }

    final class PageTask extends AsyncTask<Integer, Void, Void> {
        LinkedList<NewsItem2> newsItems = null;
        int offset = 0;
        int count = DEFAULT_PAGE_SIZE;

        @Override
        protected final Void doInBackground(Integer... params) {
            offset = params[0];
            count = params[1];
            newsItems = NewsFetcher.fetchNews(channelId, offset, count, pageSize2);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            loading = false;
            start = offset;

            if (newsItems != null && !newsItems.isEmpty()) {
                if (offset == 0) {
                    // clear
                    newsList.clear();
                }
                newsList.addAll(newsItems);
                endPos = newsList.size();
            } else {
                // A null or empty page counts as the end of the feed, so later loadNextPage()
                // calls return false.
                endReached = true;
            }

            // notify listeners about the latest status
            notifyListeners(start, true, -1, true);

            newsItems = null;
        }
    }
}
