/*
 * Serves a page's first requests from the prefetch cache or, in local-image mode, serves proxy
 * image URLs from stored files. At most 10 requests per page are offered to the cache, counted in
 * interceptCount, which onPageStarted resets. Below API 21 the URL overload does the caching; from
 * API 21 the request overload does, and its base call still reaches the URL overload. Errors are
 * not passed on while a listener is set, and blank-page finishes are skipped.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class ArticleWebViewClient extends WebViewClient {
    PageEventListener listener = null;
    public String pageUrl = null;
    public String pendingUrl = null;
    public boolean loaded = false;
    public String docId = null;
    public String template = null;
    int interceptCount = 0;
    public boolean localImages = false;
    private boolean cacheDisabled = false;
    private boolean overrideUrls = false;

    public interface PageEventListener {
    }

    public ArticleWebViewClient(PageEventListener lis) {
        listener = lis;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // about:blank is what the fragment loads on teardown, so that load never reaches the base
        // finish handling.
        if (url != null && !url.equals("about:blank")) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        interceptCount = 0;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // With a listener attached, as the fragment attaches itself, the error is not passed to
        // the base client.
        if (listener == null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (!localImages) {
            // The SDK check keeps API 21+ requests from being counted twice, since the request
            // overload counts them first and its base call ends up here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (!cacheDisabled && interceptCount < 10) {
                    interceptCount++;
                    response = ResourcePrefetcher.getInstance().getResponse(url);
                }
            }
        } else {
            // Proxy image URLs carry the real image address in their url query parameter; the
            // stored copy is served instead, and a missing file returns null so the WebView
            // fetches from the network.
            if (url.startsWith("http://img.newsapp.example/image.php")) {
                Uri imageUri = Uri.parse(url);
                String origUrl = imageUri.getQueryParameter("url");
                String localPath = FileStorageUtil.getImageFilePath(origUrl, 6);
                if (localPath != null) {
                    File file = new File(localPath);
                    FileInputStream fileInputStream;
                    try {
                        fileInputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                    response = new WebResourceResponse("image/png", "", fileInputStream);
                }
            }
        }
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!cacheDisabled && interceptCount < 10) {
                interceptCount++;
                Uri url = request.getUrl();
                new StringBuilder("intercept2 ").append(url.toString());
                response = ResourcePrefetcher.getInstance().getResponse(url.toString());
                if (response != null) {
                    new StringBuilder("cache hit ").append(url.toString());
                    return response;
                }
            }
        }
        // Cache misses and requests past the limit fall through to the base client, which calls
        // the URL overload, so local-image mode still works on API 21+.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from following any link itself while overrideUrls is
        // set.
        if (overrideUrls) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
