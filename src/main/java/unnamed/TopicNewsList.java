/*
 * Loads the documents of one topic in a single request. load asks for a first page, and
 * requestPage sends the topic id and field list. onResponse stores the items and marks the end as
 * reached, so no further pages follow. Listeners are refreshed whether or not the response code
 * was 0.
 */
package unnamed;

import java.util.LinkedList;

public class TopicNewsList extends NewsList {
    static final String TAG21 = TopicNewsList.class.getSimpleName();

    String topicId = null;

    public TopicNewsList(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        this.newsList = null;
        // Bypasses fetch, so requesting is never set; requestPage sends neither start nor size.
        requestPage(0, 20, false);
    }

    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {
        NewsListForTopicRequest request = new NewsListForTopicRequest(
                requestListener, (byte) 0);

        request.request.putParam("topic_id", topicId);

        String fields = "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url&fields=category";

        request.request.putParam("fields", fields);

        request.waitForSession();
    }

    @Override
    protected final void onResponse(Task task) {
        NewsListForTopicRequest request = (NewsListForTopicRequest) task;
        if (request.response.code == 0) {
            LinkedList<NewsItem2> items = request.items;
            if (newsList == null)
                newsList = new LinkedList<NewsItem2>();
            // start comes from the last fetch, since load does not set it.
            if (start == 0)
                newsList.clear();
            newsList.addAll(items);
            endPos = newsList.size();
            // Set after any successful response, so loadNextPage never asks for more.
            endReached = true;
        }
        postRefresh();
    }

    @Override
    protected final boolean shouldCache() {
        return false;
    }

    @Override
    public final void persist() {
        // Saves through the same SessionManager store as push news.
        SessionManager.getInstance().savePushNews(newsList);
    }
}
