/*
 * Shows a web page in a WebView, starting from the launch intent's "url" extra, with refresh, back
 * and forward controls and a progress bar. onCreate wires it all: where TabsBottomSupport allows,
 * the three controls become action bar tabs, and otherwise the layout's title bar stays. The
 * WebViewClient keeps each navigation inside the WebView, records the loading address in pageUrl
 * and enables the prev and next buttons from history, while the WebChromeClient drives the
 * progress bar. Page scripts reach the app through WebAppInterface, exposed as "container", to get
 * the session id, open the share screen or close the activity.
 */
package com.jalrelia.yidian.ui.content;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.TabsBottomSupport;
import unnamed.NewsShareInfo;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserActionLogger;

public class HipuWebViewActivity extends HipuBaseActivity {
    private static final String TAG = HipuWebViewActivity.class.getSimpleName();

    ProgressBar progressBar = null;
    ImageButton prevButton = null;
    ImageButton nextButton = null;
    protected WebView webView;
    View maskView;
    boolean pageLoaded = false;

    String url;
    // The page now loading or shown; getSid answers only for the hosts that LoginConfig allows.
    volatile String pageUrl;
    long cid;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "uiWebView";
        super.onCreate(savedInstanceState);

        boolean actionbarTabSupported = TabsBottomSupport.isTabsBottomSupported();
        if (actionbarTabSupported) {
            // requestFeature must come before setContentView. FEATURE_ACTION_BAR supplies the bar
            // that holds the tabs; without tabs the title bar is dropped.
            getWindow().requestFeature((int) Window.FEATURE_ACTION_BAR);
        } else {
            getWindow().requestFeature((int) Window.FEATURE_NO_TITLE);
        }

        if (HipuApplication.applyStatusBarStyle(this)) {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.panel_bg));
        }
        setContentView(R.layout.hipu_web_view_layout);
        webView = (WebView) findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        prevButton = (ImageButton) findViewById(R.id.webview_button_prev);
        nextButton = (ImageButton) findViewById(R.id.webview_button_next);
        maskView = findViewById(R.id.mask);
        // The mask starts hidden. It is shown when the share screen opens and hidden again in
        // onResume.
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }

        // Tabs need API 14 here, and buttonPanel is hidden only once an action bar exists, so the
        // panel disappears only when tabs replace it.
        if (Build.VERSION.SDK_INT >= 14 && actionbarTabSupported) {
            View customeTitleBar = findViewById(R.id.buttonPanel);
            if (customeTitleBar != null) {
                ActionBar abar = getActionBar();
                if (abar != null) {
                    customeTitleBar.setVisibility(View.GONE);
                    abar.setDisplayShowTitleEnabled(false);
                    abar.setDisplayShowHomeEnabled(false);
                    ActionBar.TabListener tabListener = new ActionBar.TabListener() {

                        @Override
                        public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                            int position = tab.getPosition();
                            dispatchTabAction(tab.getCustomView(), position);
                        }

                        @Override
                        public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                        }

                        // Reselecting repeats the action, so tapping Refresh twice reloads twice
                        // instead of ignoring the second tap.
                        @Override
                        public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                            int position = tab.getPosition();
                            dispatchTabAction(tab.getCustomView(), position);
                        }

                        private void dispatchTabAction(View view, int pos) {
                            // Positions follow the addTab order below: 0 Refresh, 1 Back, 2
                            // Forward. Any other index does nothing.
                            switch (pos) {
                            case 0:
                                onRefresh(view);
                                break;
                            case 1:
                                goBack(view);
                                break;
                            case 2:
                                goForward(view);
                                break;
                            default:
                                break;
                            }

                        }
                    };
                    abar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    // Tabs are added unselected, so no action fires while they are being built.
                    abar.addTab(abar.newTab().setText(R.string.web_refresh).setTabListener(tabListener), false);
                    abar.addTab(abar.newTab().setText(R.string.web_back).setTabListener(tabListener), false);
                    abar.addTab(abar.newTab().setText(R.string.web_forward).setTabListener(tabListener), false);
                    Method m;
                    try {
                        // The method is looked up by reflection so the code still runs where
                        // ActionBar lacks it. In that case the exception is printed and the tabs
                        // stay where the platform places them.
                        m = Class.forName("android.app.ActionBar").getMethod("setTabsShowAtBottom",
                                new Class[] { boolean.class });
                        try {
                            m.invoke(abar, new Object[] { true });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Intent launchIntent = getIntent();
        url = launchIntent.getStringExtra("url");
        // Without a cid extra, cid is -1.
        cid = launchIntent.getLongExtra("cid", -1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs 0 to 100, so the bar hides only at 100. startLoadingProgress shows
                // it again for the next load.
                if (newProgress > 99) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once lets the page's alert() return. Returning true marks the
                // alert as handled, so the message appears only as a toast, with no dialog.
                result.confirm();
                ToastUtil.showToast(message, true);
                return true;
            }
        });

        Bundle extra = launchIntent.getBundleExtra("result");
        webView.setWebViewClient(new WebViewClient() {

            private long lastTime = 0;
            private String lastUrl = null;

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is consumed by returning true. An empty URL is dropped, and
                // nothing loads.
                if (!TextUtils.isEmpty(url)) {
                    view.loadUrl(url);// 默认返回false，修改后通过app来加载连接
                }

                return true;
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set when loading starts, so getSid checks the page being loaded rather than the
                // last finished one.
                pageUrl = url;
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                if (nextButton != null) {
                    if (webView.canGoForward()) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
                if (prevButton != null) {
                    if (webView.canGoBack()) {
                        prevButton.setEnabled(true);
                    } else {
                        prevButton.setEnabled(false);
                    }
                }
                // Only the first finished load overwrites url. For example, a launch URL that
                // redirects to another address leaves url holding the redirected one, and later
                // navigations leave it alone.
                if (!pageLoaded) {
                    pageLoaded = true;
                    HipuWebViewActivity.this.url = url;
                }
            }

        });

        // Script sees these objects as window.container and window.android. From API 17, only
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(new WebAppInterface(), "container");
        webView.addJavascriptInterface(new LogInterface(), "android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setBuiltInZoomControls(true);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        UserActionLogger.logEvent("PageWebView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the share screen lands here, which hides the mask shown before that
        // screen opened.
        maskView.setVisibility(View.GONE);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The page is replaced by about:blank before finishing. The exit plays no enter animation
        // and slides this screen out to the right.
        webView.loadUrl("about:blank");
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onRefresh(View v) {
        startLoadingProgress();
        webView.reload();
    }

    public void goBack(View v) {
        // With no history in that direction, nothing happens and the progress bar stays hidden.
        if (webView.canGoBack()) {
            startLoadingProgress();
            webView.goBack();
        }
    }

    public void goForward(View v) {
        if (webView.canGoForward()) {
            startLoadingProgress();
            webView.goForward();
        }
    }

    private void startLoadingProgress() {
        // The bar starts at 5 of 100 so it is visibly begun. onProgressChanged replaces the value
        // as real progress arrives.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(5);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs when the window detaches. The WebView must not be used after destroy(), and any
        // exception here is only printed.
        if (webView != null) {
            try {
                webView.loadUrl("about:blank");
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread. That is why pageUrl is volatile
     * and sharing posts its work through runOnUiThread.
     */
    public final class WebAppInterface {
        @JavascriptInterface
        public final String getSid() {
            String ss = SessionManager.getInstance().cookie;
            // Returns null when there is no cookie or isUrlAllowed rejects pageUrl. Otherwise a
            // leading "JSESSIONID=" (11 characters) is cut, so "JSESSIONID=abc123" gives "abc123",
            // and "abc123" is returned as is.
            if (ss != null && QuickViewFragment.isUrlAllowed(pageUrl)) {
                if (ss.startsWith("JSESSIONID=")) {
                    return ss.substring(11);
                } else {
                    return ss;
                }
            } else {
                return null;
            }
        }

        @JavascriptInterface
        public final void shareWithContentWithUrl(final String shareIcon, final String title, final String text, final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The activity may be closing by the time this runnable runs, and in that case
                    // no share screen opens.
                    if (!isFinishing()) {
                        if (maskView != null) {
                            maskView.setVisibility(View.VISIBLE);
                        }
                        Intent shareIntent = new Intent(HipuWebViewActivity.this, ShareAppActivity.class);
                        // The four script arguments go into NewsShareInfo, which reaches
                        // ShareAppActivity as the shareData extra. That screen slides in from the
                        // bottom.
                        NewsShareInfo shareData = new NewsShareInfo(shareIcon, title, text, url);
                        shareData.shareType = NewsShareInfo.ShareType.TYPE_5;
                        shareIntent.putExtra("shareData", shareData);
                        startActivity(shareIntent);
                        overridePendingTransition(R.anim.slide_in_from_bot, 0);
                    }
                }
            });
        }

        @JavascriptInterface
        public final void close() {
            // finish() bypasses onBackPressed, so neither the about:blank load nor the slide-out
            // animation happens here.
            finish();
        }
    }

    public final class LogInterface {
        @JavascriptInterface
        public final void printLog(String message) {
        }
    }
}
