/*
 * Volley request filter whose apply accepts every request; it keeps a reference to the
 * ResourcePrefetcher it was built with.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public final class ResourcePrefetcher$1 implements RequestQueue.RequestFilter {
    final ResourcePrefetcher prefetcher;

    public ResourcePrefetcher$1(ResourcePrefetcher prefetcher) {
        this.prefetcher = prefetcher;
    }

    @Override
    public final boolean apply(Request<?> request) {
        return true;
    }
}
