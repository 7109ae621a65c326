/*
 * Loads news for a keyword through the news-list-for-keyword endpoint. load() always starts from
 * the first page via fetch, requestPage() turns the constructor's keyword fields into request
 * parameters, and the callback copies the response's channel name, type and image into the result
 * fields.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

public final class KeywordNewsLoader extends NewsList {
    /**
     * Filled by callback from the request's channelName; resultSubtitle and resultSummary come
     * from channelType and channelImage.
     */
    public String resultTitle;
    public String resultSubtitle;
    public String resultSummary;
    private String channelId = null;
    private String display = null;
    private String wordId = null;
    private String wordType = null;
    private String docId = null;
    /**
     * When true, each request adds ranker=search and sets the request's loaded flag.
     */
    public boolean ranked = false;

    private ChannelNewsListRequest.Listener callback = new ChannelNewsListRequest.Listener() {
        @Override
        public final void onResult(ChannelNewsListRequest request) {
            serverListener.onResult(request);
            resultTitle = request.channelName;
            resultSubtitle = request.channelType;
            resultSummary = request.channelImage;
        }
    };

    /**
     * Argument order differs from field order: wordId comes before displayName.
     */
    public KeywordNewsLoader(String channelId, String wordId, String displayName, String wordType,
            String docId) {
        this.channelId = channelId;
        display = displayName;
        this.wordId = wordId;
        this.wordType = wordType;
        this.docId = docId;
    }

    @Override
    public final void load(ResultListener consumer) {
        addListener(consumer);

        newsList = null;
        if (newsList == null || newsList.size() <= 0) {
            fetch(0, DEFAULT_PAGE_SIZE, false);
        }
    }

    @Override
    protected final void requestPage(int offset, int pageSize, boolean isBackfill) {
        ChannelNewsListRequest req = new ChannelNewsListRequest(requestListener, (byte) 0);
        req.listener = callback;

        // channelId
        String channelId = this.channelId;
        // docId
        String docId = this.docId;
        // wordId
        String wordId = this.wordId;
        // display
        String display = this.display;
        // wordtype
        String wordType = this.wordType;
        int cend = offset + pageSize;
        boolean useranker = ranked;
        req.maxPages = offset;

        // word_id and display are URL-encoded and sent only when non-empty, while channel_id and
        // docid are sent whenever non-null, even if empty.
        if (!TextUtils.isEmpty(wordId)) {
            req.request.putParam("word_id", URLEncoder.encode(wordId));
        }

        if (channelId != null) {
            req.request.putParam("channel_id", channelId);
        }
        if (docId != null) {
            req.request.putParam("docid", docId);
        }
        // A null wordType falls back to token.
        if (wordType != null) {
            req.request.putParam("word_type", wordType);
        } else {
            req.request.putParam("word_type", "token");
        }

        if (!TextUtils.isEmpty(display)) {
            req.request.putParam("display", URLEncoder.encode(display));
        }

        // For example offset 0 and pageSize 20 send cstart 0 and cend 20; refresh is 0 for a
        // backfill and 1 otherwise.
        req.request.putParam("cstart", offset);
        req.request.putParam("cend", cend);
        req.request.putParam("refresh", isBackfill ? 0 : 1);

        req.request.setPath("channel/news-list-for-keyword");
        req.apiName = "news-list-for-keyword";
        req.cursor = "channel/news-list-for-keyword";
        if (useranker) {
            req.request.putParam("ranker", "search");
        }
        req.loaded = useranker;

        req.addDefaultFields();
        req.waitForSession();
    }
}
