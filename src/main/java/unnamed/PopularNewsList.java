/*
 * Feeds the best-news channel and mirrors it in SessionManager.bestNews. load shows the shared
 * copy at once when it has items. Otherwise LoadPopularTask reads the saved copy on a pool thread,
 * then either requests the first page, or refreshes listeners and requests again if RefreshTracker
 * reports the channel expired. requestPage posts to the best-channel endpoint. Each response is
 * written back to SessionManager, marked updated and logged with a recCount. serverListener2 adds
 * saving to the shared item filtering.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalrelia.yidian.HipuApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopularNewsList extends NewsList {
    static final String TAG19 = PopularNewsList.class.getSimpleName();

    /**
     * Runs the base filtering first, then saves and marks the channel updated only while loaded is
     * true; fetch clears that flag and a successful onResponse sets it.
     */
    private ChannelNewsListRequest.Listener serverListener2 = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            serverListener.onResult(request);
            if (loaded) {
                persist();
                RefreshTracker.markUpdated(RefreshTracker.Channel.BEST);
            }
        }
    };

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        newsList = null;
        if (newsList == null) {
            // The list is the same object as SessionManager.bestNews, not a copy, so changes
            // through either are seen by both.
            newsList = SessionManager.getInstance().bestNews;
            if (newsList != null && newsList.size() > 0) {
                notifyListeners(0, true, -1, true); // force update
            } else {
                (new LoadPopularTask()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            endPos = newsList.size();
            if (RefreshTracker.isExpired(RefreshTracker.Channel.BEST, false)) {
                fetch(0, 50, true); // force update
            }
        }
    }

    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {
        ChannelNewsListRequest request = new ChannelNewsListRequest(
                requestListener, (byte) 0);

        request.listener = serverListener2;
        boolean pushRefresh = false;
        if (start == 0) {
            SessionManager session = SessionManager.getInstance();
            // A pending refresh is consumed by the first offset-0 request, which sends
            // push_refresh 1 once.
            if (session.pendingRefresh) {
                session.pendingRefresh = false;
                pushRefresh = true;
            }
        }

        String campaignId = HipuApplication.getInstance().analyticsUserId;
        request.maxPages = start;
        request.request.putParam("cstart", start);
        // cstart and cend give the item range: offset 30 with size 30 asks for 30 to 60.
        request.request.putParam("cend", start + size);
        request.request.putParam("infinite", "true");
        request.request.setPath("channel/news-list-for-best-channel");
        request.apiName = "news-list-for-best-channel";
        // refresh is 0 when forced and 1 otherwise.
        request.request.putParam("refresh", forceUpdate ? 0 : 1);
        request.request.putParam("push_refresh", pushRefresh ? 1 : 0);
        String ts = TimeFormatUtil.getNowWithZone();
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice.
            request.request.putParam("ts", URLEncoder.encode(ts, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The analytics user id is sent as campid once and then cleared further down, after the
        // request is built.
        if (campaignId != null) {
            request.request.putParam("campid", campaignId);
        }
        // The encoded source is sent as deferredLink on one request only, then cleared.
        if (HipuApplication.getInstance().encodedSource != null) {
            request.request.putParam("deferredLink", HipuApplication.getInstance().encodedSource);
            HipuApplication.getInstance().setEncodedSource(null);
        }
        request.cursor = "channel/news-list-for-best-channel";
        request.request.method = "POST";
        request.request.cacheEnabled = true;
        request.isPost = true;
        CommonParamsHelper.addCommonParams(request.request);
        if (start == 0) {
            request.clearLastDocid();
        }
        if (campaignId != null) {
            HipuApplication.getInstance().setAnalyticsUserId(null);
        }

        request.waitForSession();
    }

    @Override
    protected final void onError() {
        HipuApplication.getInstance().getApplicationContext();
        UserActionLogger.logEventWithField("fetchPopularNewsList", "recCount", "-1");
    }

    @Override
    protected final void onResponse(Task t) {
        // super.onResponse fills newsList and total first; the result is then published to
        // SessionManager with bestNewsDirty set. A total of 0 or less logs recCount 0, and
        // anything higher logs 1.
        super.onResponse(t);
        SessionManager.getInstance().bestNews = newsList;
        SessionManager.getInstance().bestNewsDirty = true;
        RefreshTracker.markUpdated(RefreshTracker.Channel.BEST);
        if (total <= 0) {
            HipuApplication.getInstance().getApplicationContext();
            UserActionLogger.logEventWithField("fetchPopularNewsList", "recCount", "0");
        } else {
            HipuApplication.getInstance().getApplicationContext();
            UserActionLogger.logEventWithField("fetchPopularNewsList", "recCount", "1");
        }
    }

    @Override
    public final void persist() {
        // Puts this list back into SessionManager before saving, in case the shared reference was
        // replaced.
        SessionManager.getInstance().bestNews = newsList;
        SessionManager.getInstance().saveBestNews();
    }

    final class LoadPopularTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... unused) {
            newsList = SessionManager.getInstance().bestNews;
            if (newsList == null || newsList.size() <= 0) {
                // Loads the saved copy from storage only when the in-memory copy is missing or
                // empty.
                SessionManager.getInstance().loadBestNews();
                newsList = SessionManager.getInstance().bestNews;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void v) {
            if (newsList == null || newsList.size() <= 0) {
                // requestPage is called directly here, so requesting is set by hand while fetch's
                // state handling is skipped; start and pageSize keep their current values.
                if (!requesting) {
                    requestPage(0, pageSize, false);
                    requesting = true;
                }
            } else {
                postRefresh();

                // Stored items are shown first, and if the channel has expired a forced first page
                // of DEFAULT_PAGE_SIZE items is requested behind them.
                if (RefreshTracker.isExpired(RefreshTracker.Channel.BEST, false)) {
                    if (!requesting) {
                        requestPage(0, NewsList.DEFAULT_PAGE_SIZE, true);
                        requesting = true;
                    }
                }
            }
        }
    }
}
