/*
 * Request filter that matches queued requests whose url equals the stored url, ignoring case. If
 * either the stored url or the request url is null, it never matches.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public final class ImageRequestManager$1 implements RequestQueue.RequestFilter {
  final ImageRequestManager manager;
  final String url;

  public ImageRequestManager$1(ImageRequestManager manager, String url) {
      this.manager = manager;
      this.url = url;
  }

  // Matches requests by url, ignoring case.
  @Override
  public final boolean apply(Request<?> request) {
      return this.url != null && request.getUrl() != null &&
              this.url.equalsIgnoreCase(request.getUrl().toString());
  }
}
