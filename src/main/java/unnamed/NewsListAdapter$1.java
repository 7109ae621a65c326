/*
 * Handles clicks on the refresh divider row: it forwards them to the adapter's listener when one
 * is set, and it always records the separator refresh for analytics.
 */
package unnamed;

import android.view.View;

final class NewsListAdapter$1 implements View.OnClickListener {
    final NewsListAdapter adapter;

    NewsListAdapter$1(NewsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onRefreshClick();
        }
        AnalyticsTracker.trackSeparatorRefresh();
    }
}
