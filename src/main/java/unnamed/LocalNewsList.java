/*
 * Pages news history out of NewsDatabase instead of the server. loadNextPage starts a
 * FetchPageTask on a pool thread, guarded by its own fetching flag rather than requesting. The
 * task's onPostExecute runs on the main thread: it appends the rows, or sets endReached when none
 * came back, and then notifies listeners. The first read also covers the prefetch count given to
 * the constructor.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

public final class LocalNewsList extends NewsList {
    private boolean fetching = false;
    /**
     * Extra rows read with the first page only.
     */
    private int prefetchCount;

    public LocalNewsList(int count) {
        super();
        this.prefetchCount = count;
    }

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        this.newsList = new LinkedList<NewsItem2>();
        if (newsList == null || newsList.isEmpty()) {
            loadNextPage(); // load from database
        }
    }

    @Override
    public final boolean loadNextPage() {
        boolean fetching = false;

        if (endReached || this.fetching) {
            return false;
        }

        if (newsList != null) {
            endPos = newsList.size();
        } else {
            endPos = 0;
        }

        this.fetching = true;
        FetchPageTask task = new FetchPageTask();
        // From an empty list the first read takes prefetchCount plus DEFAULT_PAGE_SIZE rows, so a
        // count of 10 with the default of 30 reads 40 rows from offset 0. Later reads take
        // DEFAULT_PAGE_SIZE rows starting at endPos.
        if (endPos == 0) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { endPos, prefetchCount + DEFAULT_PAGE_SIZE });
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { endPos, DEFAULT_PAGE_SIZE });
        }

        fetching = true;
        return fetching;
    }

    /**
     * Server paging does nothing here; rows come only from FetchPageTask.
     */
    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {

    }

    @Override
    protected final void onResponse(Task task) {

    }

    final class FetchPageTask extends AsyncTask<Integer, Void, Void> {
        LinkedList<NewsItem2> result = null;
        int start = 0;
        int count = DEFAULT_PAGE_SIZE;

        @Override
        protected final Void doInBackground(Integer... params) {
            start = params[0];
            count = params[1];
            result = NewsDatabase.loadHistory(start, count);
            return null;
        }

        @Override
        protected final void onPostExecute(Void unused) {
            // Cleared first so a later loadNextPage can start the next read.
            fetching = false;
            // Copies the task's offset into the list so listeners are told which offset was
            // filled.
            LocalNewsList.this.start = start;
            // An empty or null result sets endReached. Listeners are notified either way.
            if (result == null || result.isEmpty()) {
                endReached = true;
            } else {
                // A read at offset 0 replaces the list instead of appending to it.
                if (start == 0)
                    newsList.clear();
                newsList.addAll(result);
                endPos = newsList.size();
            }

            notifyListeners(LocalNewsList.this.start, true, -1, true);
            result = null;
        }
    }
}
