package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A row view of a news list. NewsListFragment clears its listener when the list stops.
 */
public class NewsItemView extends FrameLayout {
    public OnClickListener listener;

    public NewsItemView(Context context) {
        super(context);
    }
}
