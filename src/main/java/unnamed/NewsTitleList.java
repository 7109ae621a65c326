/*
 * A NewsList fixed when built: each given string becomes a NewsItem2 with only docId set, in the
 * same order. Paging and loading do nothing.
 */
package unnamed;

import java.util.LinkedList;

public final class NewsTitleList extends NewsList {
    public NewsTitleList(String[] titles) {
        LinkedList<NewsItem2> newsList2 = new LinkedList<>();
        for (int i = 0; i < titles.length; i++) {
            NewsItem2 news = new NewsItem2();
            news.docId = titles[i];
            newsList2.add(news);
        }
        this.newsList = newsList2;
    }

    @Override
    protected final void requestPage(int start, int count, boolean refresh) {
    }

    @Override
    public final void load(NewsList.ResultListener listener) {
    }
}
