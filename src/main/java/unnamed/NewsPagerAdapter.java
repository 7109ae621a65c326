/*
 * Supplies the two pages of an article screen, a QuickViewFragment and an ArticleWebFragment. The
 * constructor's doLoad flag sets their order and, inverted, whether the web page loads as soon as
 * its view exists. Each fragment is created once and reused. createFragment pushes the current
 * article, activity and source data into the page it returns, and bindArticle stores them and
 * pushes them into pages already created, so binding before or after creation both reach the page.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.content.QuickViewFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsPagerAdapter extends FragmentPageAdapter {
    private static final String TAG = NewsPagerAdapter.class.getSimpleName();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private GalriRenActivity activity;
    private ArticleWebFragment webFragment = null;
    public QuickViewFragment quickViewFragment = null;
    private NewsItem2 article;
    private String sourceChannel;
    private String referrer;
    private String source;
    private boolean loadOnStart = false;
    /**
     * By default the web page is first; doLoad swaps them, giving quick view 0 and web 1.
     */
    private int webPosition = 0;
    private int quickViewPosition = 1;
    private NewsViewListener.ItemActionListener itemListener;

    public NewsPagerAdapter(FragmentManager fm, boolean doLoad, NewsViewListener.ItemActionListener listener) {
        super(fm);
        loadOnStart = doLoad;
        itemListener = listener;
        if (loadOnStart) {
            quickViewPosition = 0;
            webPosition = 1;
        }
    }

    public static void placeholder() {
    }

    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment = null;
        // Only two pages exist; any other position yields null.
        if (position < 0 || position > 1) {
            return fragment;
        }

        if (position == quickViewPosition) {
            if (quickViewFragment == null) {
                quickViewFragment = new QuickViewFragment();
            }
            // Rebinds on every call, since the same fragment object is handed out again.
            quickViewFragment.bindArticle(activity, article, sourceChannel, referrer, source);
            quickViewFragment.newsDataListener = itemListener;
            fragment = quickViewFragment;
        } else {
            if (webFragment == null) {
                // Load-on-start is the inverse of doLoad: as page 0 the web page loads on
                // creation, as page 1 it waits until shown.
                webFragment = ArticleWebFragment.newInstance(!loadOnStart);
            }
            webFragment.setArticle(activity, article);
            fragment = webFragment;
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Stores the data for fragments created later and pushes it into those that exist; the web
     * fragment ignores it once it holds an article.
     */
    public final void bindArticle(GalriRenActivity activity, NewsItem2 article, String channelId, String catMode, String source) {
        this.activity = activity;
        this.article = article;
        this.sourceChannel = channelId;
        this.referrer = catMode;
        this.source = source;
        if (quickViewFragment != null) {
            quickViewFragment.bindArticle(activity, article, channelId, catMode, source);
            quickViewFragment.newsDataListener = itemListener;
        }
        if (webFragment != null) {
            webFragment.setArticle(activity, article);
        }
    }

    /**
     * Called when the content request for the shown article failed: the loading progress of the
     * article screen stops.
     */
    public final void showLoadFailed() {
        if (activity != null && activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    public final void checkReady() {
        if (quickViewFragment != null && quickViewFragment.webView == null) {
        } else {
        }
    }

    public final void refreshNewsData() {
        if (quickViewFragment != null) {
            // Resends the quick view's own article, channel and listener to its bottom list, if
            // that list exists.
            QuickViewFragment quickViewFragment2 = quickViewFragment;
            if (quickViewFragment2.bottomListView != null) {
                quickViewFragment2.bottomListView.setNewsData(quickViewFragment2.article, quickViewFragment2.sourceChannel, quickViewFragment2.newsDataListener);
            }
        }
    }
}
