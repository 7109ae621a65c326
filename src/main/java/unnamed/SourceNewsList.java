/*
 * Lists news from one named source through the shared ChannelNewsListRequest handling. load always
 * fetches offset 0 through fetch, and requestPage sends the source name URL-encoded, along with
 * the offset and size.
 */
package unnamed;

import java.net.URLEncoder;

public final class SourceNewsList extends NewsList {
    String sourceName = null;
    /**
     * Passes results straight to the base filtering, adding no steps.
     */
    private ChannelNewsListRequest.Listener serverListener3 = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            serverListener.onResult(request);
        }
    };

    public SourceNewsList(String sourceName) {
        super();
        this.sourceName = sourceName;
    }

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        newsList = null;
        if (newsList == null || newsList.size() <= 0) {
            fetch(0, NewsList.DEFAULT_PAGE_SIZE, false);
        }

    }

    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {

        ChannelNewsListRequest t = new ChannelNewsListRequest(requestListener, (byte) 0);
        t.listener = serverListener3;
        String source = sourceName;
        t.maxPages = start;
        // URLEncoder.encode without a charset uses the platform's default encoding.
        t.request.putParam("source", URLEncoder.encode(source));
        t.request.putParam("cstart", start);
        // cend receives the page size itself.
        t.request.putParam("cend", size);
        t.request.setPath("channel/news-list-for-source");
        t.apiName = "news-list-for-source";
        // refresh is 1 unless the update is forced.
        t.request.putParam("refresh", !forceUpdate ? 1 : 0);
        t.cursor = "channel/news-list-for-source";
        CommonParamsHelper.addCommonParams(t.request);
        t.waitForSession();
    }
}
