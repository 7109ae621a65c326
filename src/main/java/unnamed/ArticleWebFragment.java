/*
 * Shows one article page in a web view and records how its load goes. setArticle supplies the URL,
 * the article id and the parent activity's progress bar. A load starts once a view and a URL both
 * exist and either the page is visible or, at creation, the load-on-start flag is set. The chrome
 * client drives the shared progress bar and the timing milestones; the first scroll finishes the
 * timing and onPause reports it. onDestroyView blanks and destroys the web view and clears the
 * loaded flag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.widgets.ParticleWebView;

public class ArticleWebFragment extends Fragment implements ArticleWebViewClient.PageEventListener, ParticleWebView.ScrollListener {
    static final String TAG = ArticleWebFragment.class.getSimpleName();

    /**
     * Taken from the parent activity in setArticle, so the bar is shared with that screen; while
     * it is null the progress callback does nothing.
     */
    ProgressBar progressBar;
    private ParticleWebView webView = null;
    private String url = null;
    private String articleId;
    ArticleWebViewClient webViewClient = new ArticleWebViewClient(this);
    /**
     * Set once the first scroll has finished the timing and never reset, so only the first scroll
     * of this fragment instance counts.
     */
    private boolean reported = false;
    /**
     * Cleared in onDestroyView so a recreated view loads the page again; url itself is kept.
     */
    private boolean loaded = false;
    private boolean loadOnStart = false;
    private GalriRenActivity activity = null;

    TimingRecorder timing = new TimingRecorder();

    /**
     * The flag is read back in onCreateView as loadOnStart; when it is false, the page waits until
     * it becomes visible.
     */
    public static ArticleWebFragment newInstance(boolean doLoad) {
        ArticleWebFragment fragment = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putBoolean("load_onstart", doLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.particle_webview_fragment, container, false);
        webView = (ParticleWebView) v.findViewById(R.id.webview);
        webView.setup();

        Bundle args = getArguments();
        if (args != null) {
            loadOnStart = args.getBoolean("load_onstart");
        }

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setScrollListener(this);
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once lets the page script go on; returning true keeps the WebView
                // from showing its own dialog, so the message appears only as a toast.
                result.confirm();
                ToastUtil.showToast(message, true);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                    if (timing != null) {
                        timing.recordMilestone(newProgress);
                    }
                    // The bar never shows less than 10: progress 5 shows 10, progress 40 shows 40.
                    if (newProgress > 10) {
                        progressBar.setProgress(newProgress);
                    } else {
                        progressBar.setProgress(10);
                    }
                    // At 100 the bar fades out and is then set to GONE, after which the visibility
                    // check above skips every later progress call.
                    if (newProgress == 100) {
                        Context ctx = getContext();
                        if (ctx != null) {
                            Animation animFadeOut = AnimationUtils.loadAnimation(ctx, R.anim.addressbar_fade_out);
                            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            progressBar.startAnimation(animFadeOut);
                        }
                    }
                }
            }
        });
        // A page can be loaded from here, from setUserVisibleHint or from setArticle. The loaded
        // flag keeps it to one load per fragment view.
        if (url != null && !loaded && loadOnStart) {
            webView.loadUrl(url);
            timing.start(url, articleId, "WebView");
            loaded = true;
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike onCreateView, this path ignores loadOnStart, so a fragment created with false
        // still loads when first shown.
        if (isVisibleToUser && !loaded && url != null && webView != null) {
            webView.loadUrl(url);
            timing.start(url, articleId, "WebView");
            loaded = true;
        }
    }

    public final void setArticle(GalriRenActivity parent, NewsItem2 article) {
        if (parent == null || article == null) {
            return;
        }

        // Only the first article is kept: url is never cleared, so any later call changes nothing.
        if (url != null) {
            return;
        }

        activity = parent;
        progressBar = activity.progressBar;
        url = article.url;
        articleId = article.docId;
        // When no view exists yet, loading is left to onCreateView or setUserVisibleHint.
        if (webView != null && getUserVisibleHint()) {
            loaded = true;
            webView.loadUrl(url);
            timing.start(url, articleId, "WebView");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            try {
                // Loading a blank page first stops the article page before the view is destroyed;
                // the client skips its finish handling for that blank load.
                webView.loadUrl("about:blank");
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
        loaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timing != null) {
            // Reports on every pause, so a fragment paused twice sends the same timing data twice.
            EventReporter.reportVideoPlayStats(timing.timing);
        }
    }

    @Override
    public final void onScroll() {
        if (timing != null && !reported) {
            timing.finish();
            reported = true;
        }
    }
}
