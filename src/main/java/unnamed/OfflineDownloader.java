/*
 * Batches image downloads through the Volley request queue held by ImageRequestManager. enqueue
 * builds a low-priority request tagged "OFFLINE" with an Accept-Encoding header and an optional
 * cookie, and keeps it in a pending list; it refuses an address this instance has already queued.
 * submitAll hands every pending request to the queue. Each finished request reports to the
 * listener, passes its bytes to its callback on status 200 or 304, and notifies the shared lock,
 * so awaitDrain re-checks the caller's pending count and finally cancels the remaining tagged
 * requests.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflineDownloader {
    /**
     * The default listener ignores results, so listener is set even when no caller replaces it.
     */
    static ResultListener NOOP_LISTENER = new ResultListener() {
        @Override
        public final void onResult(String docId, String refId, boolean result) {
        }
    };
    public ResultListener listener = NOOP_LISTENER;
    /**
     * Guards queuedUrls and pendingTasks, and is the monitor that awaitDrain waits on and the
     * requests notify.
     */
    private Object lock = new Object();
    private final String label = "OFFLINE";
    private RetryPolicy retryPolicy = null;
    boolean sendCookies = true;
    Request.Priority priority = Request.Priority.LOW;
    private List<DownloadTask> pendingTasks = new ArrayList<>();
    /**
     * Addresses are only ever added, so each one is accepted once for the life of this downloader.
     */
    private List<String> queuedUrls = new ArrayList<>();
    private ImageRequestManager requestQueue = ImageRequestManager.getInstance();

    public interface ImageCallback {
        void onDownloaded(byte[] data);
    }

    public interface PendingCounter {
        int getPendingCount();
    }

    public interface ResultListener {
        void onResult(String docId, String refId, boolean success);
    }

    public class DownloadTask extends Request {
        private ImageCallback callback = null;
        private String docId = null;
        private String refId = null;
        private String url = null;

        public DownloadTask(String url2, String docId2, String refId2, ImageCallback cb) {
            super(url2, null);
            this.url = url2;
            this.callback = cb;
            this.docId = docId2;
            this.refId = refId2;
        }

        @Override
        protected final Response parseNetworkResponse(NetworkResponse payload) {
            // 304 counts as success like 200; the listener is told before the callback receives
            // the bytes.
            if (payload.statusCode == 200 || payload.statusCode == 304) {
                OfflineDownloader.this.listener.onResult(this.docId, this.refId, true);
                this.callback.onDownloaded(payload.data);
            } else {
                OfflineDownloader.this.listener.onResult(this.docId, this.refId, false);
            }
            // Wakes one waiter after every outcome, success or failure, so awaitDrain can re-check
            // its count.
            synchronized (OfflineDownloader.this.lock) {
                OfflineDownloader.this.lock.notify();
            }
            // All work happens during parsing; nothing is delivered afterwards.
            return null;
        }

        @Override
        protected final VolleyError parseNetworkError(VolleyError err) {
            OfflineDownloader.this.listener.onResult(this.docId, this.refId, false);
            synchronized (OfflineDownloader.this.lock) {
                OfflineDownloader.this.lock.notify();
            }
            return err;
        }

        @Override
        protected final void deliverResponse(Object response) {
        }
    }

    public OfflineDownloader() {
        // Requests time out after 2000 ms, with one retry and a backoff multiplier of 1.0.
        this.retryPolicy = new DefaultRetryPolicy(2000, 1, 1.0f);
    }

    public final boolean enqueue(String url, String docId, String refId, ImageCallback cb) {
        synchronized (this.lock) {
            if (this.queuedUrls.contains(url)) {
                return false;
            }
            this.queuedUrls.add(url);
        }
        DownloadTask request = new DownloadTask(url, docId, refId, cb) {
            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Encoding", "gzip, deflate");
                if (OfflineDownloader.this.sendCookies) {
                    String userCookie = SessionManager.getInstance().cookie;
                    if (userCookie != null) {
                        headers.put("Cookie", userCookie);
                    }
                }
                return headers;
            }

            @Override
            public final Request.Priority getPriority() {
                // The priority field is read when the queue asks, so a later change affects
                // requests not yet dispatched.
                return OfflineDownloader.this.priority;
            }
        };
        if (this.retryPolicy != null) {
            request.setRetryPolicy(this.retryPolicy);
        }
        // This tag is what awaitDrain matches when it cancels.
        request.setTag("OFFLINE");
        synchronized (this.lock) {
            this.pendingTasks.add(request);
        }
        return true;
    }

    // Waits until no download is pending, then cancels the remaining offline requests.
    public final void awaitDrain(PendingCounter cnt) {
        synchronized (this.lock) {
            try {
                // The count comes from the caller and is re-checked after each wake-up; an
                // interrupt ends the wait early and still goes on to cancel.
                while (cnt.getPendingCount() != 0) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
            }
            synchronized (this.lock) {
                ImageRequestManager imageRequestManager = this.requestQueue;
                // Cancels every queued request tagged "OFFLINE", including those from other
                // downloaders.
                imageRequestManager.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public final boolean apply(Request request) {
                        return "OFFLINE".equals(request.getTag());
                    }
                });
            }
        }
    }

    public final void submitAll() {
        // Requests reach the queue only here; enqueue alone sends nothing.
        for (DownloadTask task : this.pendingTasks) {
            this.requestQueue.addToRequestQueue(task);
        }
    }
}
