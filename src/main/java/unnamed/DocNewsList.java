/*
 * Loads the push-news list. load clears the list and reads the saved push news from SessionManager
 * on a pool thread. Back on the main thread, saved items reach listeners at once, and the first
 * server page is always requested. requestPage anchors a GetPushRequest on the doc id before the
 * requested start. onResponse merges the page, records the server total in SessionManager, saves
 * the whole list and posts a refresh.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.LinkedList;

public class DocNewsList extends NewsList {
    static final String TAG20 = DocNewsList.class.getSimpleName();

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        this.newsList = null;
        (new LoadDocsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    final class LoadDocsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... unused) {
            newsList = SessionManager.getInstance().loadPushNews();
            return null;
        }

        @Override
        protected final void onPostExecute(Void v) {
            if (newsList == null || newsList.size() <= 0) {
                // requestPage is called directly here, bypassing fetch, so the requesting flag,
                // start and pageSize keep whatever values they already had.
                requestPage(0, pageSize, true);
            } else {
                // Saved items are shown through postRefresh before the server page arrives to
                // replace them.
                postRefresh();
                requestPage(0, pageSize, true); // always refresh
            }
        }
    }

    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {
        GetPushRequest request = new GetPushRequest(requestListener, (byte) 0);

        String last = null;
        String first = null;
        // The anchor is the docId of the item just before start: for start 3 with at least 3 items
        // it is newsList.get(2).docId. A start of 0, a null list or a start past the list size
        // sends no anchor.
        if (start <= 0 || newsList == null || newsList.size() < start) {
            first = null;
            last = null;
        } else {
            NewsItem2 item = newsList.get(start - 1);
            first = item.docId;
        }

        if (!TextUtils.isEmpty(first))
            request.request.putParam("first_docid", first);
        if (!TextUtils.isEmpty(last))
            request.request.putParam("last_docid", last);
        request.request.putParam("count", size);

        request.request
                .putParam("fields",
                        "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");

        request.waitForSession();
    }

    @Override
    protected final void onResponse(Task request) {
        GetPushRequest t = (GetPushRequest) request;
        // An empty page sets endReached. postRefresh runs even when the code is nonzero.
        if (t.response.code == 0) {
            LinkedList<NewsItem2> items = t.items;
            if (newsList == null)
                newsList = new LinkedList<NewsItem2>();
            if (start == 0)
                newsList.clear();
            newsList.addAll(items);
            // endPos is the full list size, since this list never adds to removedCount.
            endPos = newsList.size();

            if (items == null || items.size() <= 0)
                endReached = true;

            SessionManager.getInstance().pushNewCount = t.total;
            StringBuilder sb = new StringBuilder();
            sb.append("total count:").append(t.total);

            // The whole merged list is saved, not only the page just received.
            SessionManager.getInstance().savePushNews(newsList);
        }
        postRefresh();
    }

    @Override
    protected final boolean shouldCache() {
        return false;
    }

    @Override
    public final void persist() {
        SessionManager.getInstance().savePushNews(newsList);
    }
}
