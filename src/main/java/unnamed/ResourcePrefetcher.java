/*
 * Process-wide holder of a Volley RequestQueue whose responses are kept in a disk cache in the
 * prefetch folder of the app's cache directory. getResponse() turns a cached entry for a URL into
 * a WebResourceResponse that a WebView can use, taking the MIME type and charset from the stored
 * Content-Type header.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.jalrelia.yidian.HipuApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

public class ResourcePrefetcher {
    private static final String TAG = ResourcePrefetcher.class.getSimpleName();
    /**
     * volatile so that the double-checked getInstance() never hands another thread a partly built
     * instance.
     */
    private volatile static ResourcePrefetcher instance;
    public RequestQueue cache;
    public boolean offline = false;
    public volatile boolean ready = false;

    private ResourcePrefetcher() {
        // offline is true on devices that are not high-end, and getResponse then always returns
        // null.
        if (!HipuApplication.getInstance().isHighEndDevice()) {
            offline = true;
        }
        Context ctx = HipuApplication.getInstance().getApplicationContext();
        File cacheDir = new File(ctx.getCacheDir(), "prefetch");
        DiskBasedCache c = new DiskBasedCache(cacheDir);
        BasicNetwork n = new BasicNetwork(new HurlStack());
        int threadPoolSize = 2;
        // Two network threads; the queue is started here, so requests can be added as soon as the
        // instance exists.
        cache = new RequestQueue(c, n, threadPoolSize);
        cache.start();
    }

    public static ResourcePrefetcher getInstance() {
        // this is a double lock singleton
        if (instance == null) {
            synchronized (ResourcePrefetcher.class) {
                if (instance == null) {
                    instance = new ResourcePrefetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when offline or when the cache holds no entry under this URL. Content-Type
     * text/html; charset=utf-8 gives MIME type text/html and encoding utf-8, while text/css alone
     * gives text/css with a null encoding.
     */
    public final WebResourceResponse getResponse(String url) {
        WebResourceResponse response = null;
        if (!offline) {
            Cache.Entry entry = cache.getCache().get(url);
            if (entry != null) {
                // use android internal WebResourceResponse to construct response
                Map<String, String> h = entry.responseHeaders;
                String mimeType = null;
                String encoding = null;
                if (h.containsKey("Content-Type")) {
                    String[] ps = h.get("Content-Type").split(";");
                    if (ps.length > 0) mimeType = ps[0];
                    // Only a second part that begins exactly with charset= after trimming sets the
                    // encoding.
                    if (ps.length > 1) {
                        // extra encoding
                        String part2 = ps[1].trim();
                        String c = "charset=";
                        if (part2.startsWith(c)) {
                            encoding = part2.substring(c.length());
                        }
                    }
                }
                byte[] data = entry.data;
                response = new WebResourceResponse(
                        mimeType,
                        encoding,
                        new ByteArrayInputStream(data)
                );
            }
        }
        return response;
    }

}
