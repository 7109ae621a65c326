/*
 * A Volley request that writes the response body to a local file and delivers a Void result to its
 * listener. The constructor sets a retry policy, low priority and no caching, and enqueues the
 * request through ImageRequestManager when both the URL and the path are non-empty.
 * parseNetworkResponse writes one response at a time across all instances and turns an
 * OutOfMemoryError into an error response. writeResponseToFile fails on a null or empty body or a
 * write error, and it reports sampled or non-200 responses to UserActionLogger.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalrelia.yidian.HipuApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 
 * Image Download task
 * Every image download corresponds to a task
 * 
 */
public final class ImageDownloadRequest extends Request<Void> {
    /**
     * Static, so it serializes file writes across every instance, not only within one request.
     */
    private static final Object LOCK = new Object();

    private final Response.Listener<Void> listener;
    private final String filePath;
    
    @Override
    protected final void deliverResponse(Void data) {
        listener.onResponse(data);
    }

    public ImageDownloadRequest(String url, 
    		Response.Listener<Void> listener, String filePath) {
        // No error listener is passed, so a failure reaches no callback from this class.
        super(url, null);
        // Under Volley's policy this allows 2 retries with the timeout growing by the 2.0
        // multiplier: 1000 ms, then 1000 + 2000 = 3000 ms, then 3000 + 6000 = 9000 ms.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));

        this.listener = listener;
        this.filePath = filePath;
        setShouldCache(false);

        // If the path or the URL is empty, the request is built but never queued.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url)) {
        	ImageRequestManager.getInstance().addToRequestQueue(this);
        }
    }

    @Override
    public final Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected final Response<Void>parseNetworkResponse(
    		NetworkResponse response) {
        synchronized (LOCK) {
        	Response<Void> ar;
            try {
                ar = writeResponseToFile(response);
            } catch (OutOfMemoryError e) {
                Object[] logArgs = {response.data.length, getUrl()};
                VolleyLog.e("Caught OOM for %d byte image, url=%s", logArgs);
                ar = Response.error(new VolleyError(e));
            }
            return ar;
        }
    }

    private Response<Void> writeResponseToFile(NetworkResponse response) {
    	boolean ok = false;
    	byte[] data = response.data;
    	// A null or zero-length body counts as failure, and the file on disk is left untouched.
    	if (data != null && data.length != 0) {
    		ok = true;
    	}
    	if (ok) {
    		File file = new File(filePath);
    		if (file.exists()) {
    			file.delete();
    		}
        	FileOutputStream fos = null;
        	try {
        		// 构造函数默认是覆盖的
        		fos = new FileOutputStream(file);
        		fos.write(data);
				fos.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
				ok = false;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
    	}        	
        // A fresh Random seeded with the current time makes roughly 1 response in 100
        // (nextInt(100) == 3) a sample, and only when networkTimeMs is positive. Every non-200
        // status is logged regardless of the sample.
        Random r = new Random(System.currentTimeMillis());		
        boolean logImgDownloadSample = (r.nextInt(100) == 3 
        		&& response.networkTimeMs > 0) ? true : false;
        if (logImgDownloadSample || response.statusCode != 200) {
			ContentValues eventLogContentValues = new ContentValues();
			eventLogContentValues
					.put("api", "imageDownload");
			eventLogContentValues.put("latency", String.valueOf(response.networkTimeMs));
			eventLogContentValues.put("response", String.valueOf(response.statusCode));
			HipuApplication.getInstance();
			UserActionLogger.logEventWithValues("api_report",
					"api call",
					eventLogContentValues);
		}
        // Success carries cache headers parsed from the response; failure wraps the whole response
        // in a VolleyError.
        return (ok) ?
                Response.success(null, HttpHeaderParser.parseCacheHeaders(response))
                : Response.error(new VolleyError(response));
    }  
}
