/*
 * A list that never loads: endReached starts true, load only registers the listener, and
 * requestPage does nothing.
 */
package unnamed;

public final class EmptyNewsList extends NewsList {
    public EmptyNewsList() {
        super();
        endReached = true;
    }

    @Override
    public final void load(ResultListener r) {
        addListener(r);

        this.newsList = null;
    }

    @Override
    protected final void requestPage(int start, int size, boolean forceUpdate) {

    }
}
