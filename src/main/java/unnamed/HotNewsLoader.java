/*
 * Loads the hot-news list and keeps it in SessionManager.hotNews, so later loads reuse it from
 * memory. load() shows the in-memory list at once or starts HotListTask, which falls back to the
 * hotNewsList file and then to the server. Each server result is written back to the session and
 * turns on the HOT_NEWS feature flag, which makes later cached loads refresh page 0 in the
 * background.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

public class HotNewsLoader extends NewsList {
    static final String TAG = HotNewsLoader.class.getSimpleName();

    /**
     * After serverListener runs, persist() stores newsList in the session, HOT_NEWS is set and
     * hotNewsDirty is set on the session.
     */
    private ChannelNewsListRequest.Listener callback = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            serverListener.onResult(request);
            persist();
            FeatureFlags.setFlag(FeatureFlags.FeatureFlag.HOT_NEWS);
            SessionManager.getInstance().hotNewsDirty = true;
            if (loaded) {
                FeatureFlags.setFlag(FeatureFlags.FeatureFlag.HOT_NEWS);
            }
        }
    };

    public HotNewsLoader() {
    }

    @Override
    public final void load(ResultListener consumer) {
        addListener(consumer);
        newsList = null;
        if (newsList == null) {
            // load from memory
            newsList = SessionManager.getInstance().hotNews;
            if (newsList == null || newsList.size() <= 0) {
                new HotListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                notifyListeners(0, true, -1, true);
            }
        } else {
            // use existing news list
            endPos = newsList.size();
        }
    }

    @Override
    protected final void requestPage(int offset, int pageSize, boolean isBackfill) {
        // Load news from server.
        ChannelNewsListRequest hotrequest = new ChannelNewsListRequest(requestListener, (byte) 0);
        hotrequest.listener = callback;
        hotrequest.maxPages = offset;

        hotrequest.request.putParam("cstart", offset);
        hotrequest.request.putParam("cend", offset + pageSize);
        hotrequest.request.putParam("infinite", "true");

        hotrequest.request.setPath("channel/news-list-for-hot-channel");
        hotrequest.apiName = "news-list-for-hot-channel";
        hotrequest.request.putParam("refresh", isBackfill ? 0 : 1);
        hotrequest.cursor = "channel/news-list-for-hot-channel";

        hotrequest.addDefaultFields();
        if (offset == 0) {
            // clear docid cache
            hotrequest.clearLastDocid();
        }

        hotrequest.waitForSession();
    }

    @Override
    protected final void onResponse(Task resp) {
        super.onResponse(resp);
    }

    @Override
    public final void persist() {
        SessionManager.getInstance().hotNews = newsList;
    }

    final class HotListTask extends AsyncTask<Void, Void, Void> {
        private HotListTask() {
        }

        @Override
        protected final Void doInBackground(Void... params) {
            newsList = SessionManager.getInstance().hotNews;
            if (newsList == null || newsList.size() <= 0) {
                SessionManager sessionManager = SessionManager.getInstance();
                Object old = FileStore.read(FileStorageUtil.getFilesDirPath() + "/"
                        + "hotNewsList");
                if (old != null) {
                    sessionManager.hotNews = (LinkedList<NewsItem2>) old;
                }
                newsList = SessionManager.getInstance().hotNews;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Cached items are shown first, and the background refresh runs only once HOT_NEWS has
            // been set by an earlier server result. With nothing cached, a full first-page request
            // uses the inherited pageSize.
            if (newsList != null && newsList.size() > 0) {
                // update view
                postRefresh();
                if (FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.HOT_NEWS, false)) {
                    String str = TAG;
                    requestPage(0, DEFAULT_PAGE_SIZE, true);
                }
            } else {
                requestPage(0, pageSize, false);
            }
        }
    }
}
