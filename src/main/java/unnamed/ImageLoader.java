package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 
 * Image loader that batches bitmap responses and delivers them on the main thread.
 * 
 */
public final class ImageLoader {
	public final RequestQueue requestQueue;
	/**
	 * Responses that arrive within 100 ms of the first are delivered in a single post to the main
	 * thread.
	 */
	private int dispatchDelayMs = 100;  // ms
	/**
	 * Maps a cache key to the batch waiting on the network. The batch moves to batchedResponses
	 * when its response or error arrives.
	 */
	public final HashMap<String, ResponseBatch> pendingRequests
		= new HashMap<String, ResponseBatch>();
	final HashMap<String, ResponseBatch> batchedResponses
		= new HashMap<String, ResponseBatch>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	Runnable dispatchRunnable;
	public final BitmapCache imageCache;
	
	/**
	 * Interface for providing and storing a Bitmap in Cache
	 * 
	 */
	public static interface BitmapCache {
		/**
		 * Retrieves a Bitmap from the cache.
		 * 
		 * @param url Cache key
		 * @return Eligible Bitmap or null if none
		 */
		public abstract Bitmap getBitmap(String url);

		/**
		 * Puts a Bitmap into cache.
		 * 
		 * @param url Cache key
		 * @param bitmap Bitmap need to be saved
		 */
		public abstract void putBitmap(String url, Bitmap bitmap);
	}
	
	/**
	 * ImageLoader constructor.
	 * 
	 * @param queue Queue the image requests are added to
	 * @param imageCache caching scheme
	 */
	public ImageLoader(RequestQueue queue, BitmapCache imageCache) {
		requestQueue = queue;
		this.imageCache = imageCache;
	}
	
	/**
	 * All containers waiting on one request. bitmap or error is set once the response comes back.
	 */
	public final class ResponseBatch {
		public final LinkedList<ImageContainer> containers
			= new LinkedList<ImageContainer>();
		private final Request<?> request;
		Bitmap bitmap;
		VolleyError error;
		
		public ResponseBatch(Request<?> request, ImageContainer container) {
			this.request = request;
			containers.add(container);
		}
		
		/**
		 * 
		 * @return True only if no other listeners are waiting on this
		 */
		public final boolean removeContainer(ImageContainer container) {
			// Removing the last container flags the request as canceled.
			containers.remove(container);
			boolean isEmpty = (containers.size() == 0);
			if (isEmpty) {
				request.cancel();
			}
			return isEmpty;
		}
	}
	
	/**
	 * Checks if the current thread is the main thread.
	 */
	public static void checkMainThread() {
	    // A thread without a Looper also fails this check.
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
	    }
	}
	
	/**
	 * Issues a bitmap request for the given URL if that image is neither cached nor already pending.
	 */
	public final void get(final String url,
			final int size,
			final boolean left) {
	    // only fulfill requests that were initiated from the main thread
	    checkMainThread();

		// The key combines url and size only. left changes just the fetched URL, so calls that
		// differ only in left share the cache entry and pending batch.
		final String cacheKey = FileStorageUtil.suffixFileName(url, size);
        // No request is made if the bitmap is cached or one is already pending for the key.
        // Nothing is returned either way.
        if (imageCache.getBitmap(cacheKey) == null
        		&& pendingRequests.get(cacheKey) == null) {
		    // The batch starts with a listener-less container that dispatch skips and
		    // cancelRequest ignores. Nothing removes it, so removeContainer never empties this
		    // batch.
		    Request<Bitmap> request = makeImageRequest(url, cacheKey,
		    		size, left);
			// Placeholder container without a listener
			ImageContainer containerDummy = new ImageContainer(null, url,
					cacheKey, null);
		    requestQueue.add(request);
		    pendingRequests.put(cacheKey,
		            new ResponseBatch(request, containerDummy));
		}
	}
	
	/**
	 * Creates the bitmap request whose callbacks cache the result and batch it for delivery.
	 */
	public final Request<Bitmap> makeImageRequest(String requestUrl,
			final String cacheKey, final int size, final boolean left) {
		String url = ImageRequestManager.getImageUrl(requestUrl, size, left);
		return new BitmapRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public final void onResponse(Bitmap response) {
                    	// The bitmap is cached even when no batch is still pending for the key.
                    	imageCache.putBitmap(cacheKey, response);
                        // Batch the request.
                        ResponseBatch request = pendingRequests.remove(cacheKey);
                        if (request != null) {
                            request.bitmap = response;
                            batchResponse(cacheKey, request);
                        }
                    }
                }, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Update images you're interested in.
                ResponseBatch request = pendingRequests.remove(cacheKey);
                if (request != null) {
                    request.error = error;
                    batchResponse(cacheKey, request);
                }
            }
        }, cacheKey);
	}
	
	/**
	 * Container object for all of the data surrounding an image request.
	 */
	public final class ImageContainer {
		/** The most relevant bitmap for the container. */
		public Bitmap bitmap;

		/** The cache key that was associated with the request */
		private final String cacheKey;

		/** The request URL that was specified */
		public final String requestUrl;

		/** The listener to notify when the bitmap is loaded. */
		final ImageListener listener;

		/**
		 * Constructs a BitmapContainer object.
		 * 
		 * @param bitmap The final bitmap (if it exists).
		 * @param requestUrl The requested URL for this container.
		 * @param cacheKey The cache key that identifies the requested URL for this container.
		 */
		public ImageContainer(Bitmap bitmap, String requestUrl,
				String cacheKey, ImageListener listener) {
			this.bitmap = bitmap;
			this.requestUrl = requestUrl;
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		/**
		 * Releases interest in the in-flight request (and cancels it if no one else is listening).
		 */
		public final void cancelRequest() {
			// A container without a listener never registered interest, so there is nothing to
			// release.
			if (listener == null) {
				return;
			}
			ResponseBatch request = pendingRequests.get(cacheKey);
			if (request != null) {
				// If this was the last container, the key is dropped so a later get issues a fresh
				// request.
				boolean canceled = request.removeContainer(this);
				if (canceled) {
					pendingRequests.remove(cacheKey);
				}
			} else {
				// Check to see if it is batched for delivery.
				request = batchedResponses.get(cacheKey);
				if (request != null) {
					// Once the response has arrived, removing the last container only drops the
					// batch from delivery.
					request.removeContainer(this);
					if (request.containers.size() == 0) {
						batchedResponses.remove(cacheKey);
					}
				}
			}
		}
	}
	
	/**
	 * Listener for the response from a single image
	 */
	public static interface ImageListener extends Response.ErrorListener {
		/**
		 * Receives the loaded image.
		 * 
		 * @param container Holds the response bitmap and the request URL
		 * @param isImmediate Whether the response was delivered immediately
		 */
		public abstract void onResponse(ImageContainer container,
				boolean isImmediate);
	}
	
	/**
	 * Only the first response in a window posts a runnable. Later ones join batchedResponses and
	 * go out with it.
	 */
	final void batchResponse(String cacheKey, ResponseBatch request) {
		// Replaces any earlier batch waiting for delivery under the same key.
		batchedResponses.put(cacheKey, request);
		// If we don't already have a batch delivery runnable in flight, make a new one.
		//  Note that this will be used to deliver responses to all callers in batchedResponses.
		if (dispatchRunnable == null) {
			dispatchRunnable = new Runnable() {
			    @Override
			    public final void run() {
			        for (ResponseBatch bc : batchedResponses.values()) {
			            for (ImageContainer imgContainer : bc.containers) {
			                // If one of the callers in the batched request canceled the request
			                // after the response was received but before it was delivered,	
			                // skip them.
			                if (imgContainer.listener == null) {
			                    continue;
			                }
			                // An error takes precedence over the bitmap. Each container gets the
			                // bitmap before its listener runs.
			                if (bc.error == null) {
			                    imgContainer.bitmap = bc.bitmap;
			                    // isImmediate is false because delivery went through the delayed
			                    // post.
			                    imgContainer.listener.onResponse(imgContainer, false);
			                } else {
			                    imgContainer.listener.onErrorResponse(bc.error);
			                }
			            }
			        }
			        // Clearing the map and the runnable lets the next response schedule a new
			        // dispatch.
			        batchedResponses.clear();
			        dispatchRunnable = null;
			    }
			};
		      
			mainHandler.postDelayed(dispatchRunnable, dispatchDelayMs);
		}
	}
}
