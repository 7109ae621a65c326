/*
 * Marker feed item of type REFRESH_DIVIDER that carries no data; getItems returns null and
 * getCount returns 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;

public final class RefreshDivider extends FeedItem implements Serializable {
    public RefreshDivider() {
        this.type = NewsItem2.ArticleType.REFRESH_DIVIDER;
    }

    @Override
    public final LinkedList<?> getItems() {
        return null;
    }

    @Override
    public final int getCount() {
        return 0;
    }
}
