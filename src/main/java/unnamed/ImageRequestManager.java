/*
 * Builds a single process-wide image loading stack: a Volley request queue that uses the image
 * disk cache and a HurlStack network, plus an image loader that looks in the in-memory bitmap
 * cache first. getInstance creates it on first use, and the constructor starts the queue at once,
 * so requests passed to addToRequestQueue begin dispatching with no further call. The static
 * helpers turn a source image url into a resizing-service url. A numeric type code chooses the
 * size parameter, and the current network type sets the net parameter.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.jalrelia.yidian.HipuApplication;

public class ImageRequestManager {
  public RequestQueue requestQueue;
  public ImageLoader imageLoader;

  private static volatile ImageRequestManager instance;

  private ImageRequestManager() {
    HipuApplication app = HipuApplication.getInstance();
    String userAgent = "volley/0";
    // The agent served the HTTP client stack of systems before API 9; HurlStack below does not use it.
    try {
      String packageName = app.getPackageName();
      PackageInfo info = app.getPackageManager().getPackageInfo(packageName, 0);
      userAgent = packageName + "/" + info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    HurlStack stack = new HurlStack();

    BasicNetwork network = new BasicNetwork(stack);
    // High-end devices get three network dispatcher threads; other devices get two.
    int threadNum = app.isHighEndDevice() ? 3 : 2;
    // Volley looks in this cache by each request's cache key before it goes to the network, and it
    // stores parsed responses back into it.
    requestQueue = new RequestQueue(ImageDiskCacheAdapter.getInstance(), network, threadNum);
    requestQueue.start();
    imageLoader = new ImageLoader(requestQueue, MemoryBitmapCache.getInstance());
  }

  public static ImageRequestManager getInstance() {
    // The volatile field and the second null check inside the lock make sure only one instance is
    // built when several threads race on first use.
    if (instance == null) {
      synchronized (ImageRequestManager.class) {
        if (instance == null) {
          instance = new ImageRequestManager();
        }
      }
    }
    return instance;
  }

  public final void addToRequestQueue(Request<?> req) {
    requestQueue.add(req);
  }

  // Returns null for an empty url; media urls are returned unchanged.
  public static String getImageUrl(String url, int type, boolean forMedia) {
    return TextUtils.isEmpty(url) ? null :
            forMedia ? url : buildImageUrl(url, type, 0, 0);
  }

  // Get image url with given width and height.
  public static String getImageUrlSized(String url, int width, int height) {
    // This always uses type 12, so the width and height given here go straight into the type
    // parameter.
    return TextUtils.isEmpty(url) ? null :
            buildImageUrl(url, 12, width, height);
  }

  /**
   * Example: type 1 with url u gives the base, then type=_640x390&url=u&net=wifi when the network
   * code is 1, or net=2g for any other code. Type 0 returns url untouched. Codes with no case,
   * such as 8, add no type parameter. The url is appended exactly as given.
   */
  private static String buildImageUrl(String url, int type, int width, int height) {
    String base = "http://img.feedapp.example/image.php?";    
    StringBuilder buf = new StringBuilder();
    buf.append(base);
    switch (type) {
      case 0: {
        // original
        return url;
      }
      case 1: {
        buf.append("type=_640x390&");
        break;
      }
      case 2: {
        buf.append("type=_290x150&");
        break;
      }
      case 3: {
        buf.append("type=_180x120&");
        break;
      }
      case 4: {
        buf.append("type=_136x136&");
        break;
      }
      case 5: {
        // Card sizes are read from the application object at call time, so the url reflects
        // whatever values it holds at that moment.
        int h = HipuApplication.getInstance().getCardImageHeight();
        buf.append("type=_" + HipuApplication.getInstance().getCardImageWidth() + "x" + h + "&");
        break;
      }
      case 6: {
        buf.append("type=_580x000&");
        break;
      }
      case 7: {
        buf.append("type=_300x000&");
        break;
      }
      case 9: {
        // Sizes are computed lazily and are -1 until then.
        HipuApplication ht = HipuApplication.getInstance();
        if (ht.thumbHeight == -1) {
          ht.computeBigCardSizes();
        }
        int h = ht.thumbHeight;
        // Each field is checked on its own, so whichever size is still -1 triggers
        // computeBigCardSizes before it is read.
        HipuApplication ht2 = HipuApplication.getInstance();
        if (ht2.thumbWidth == -1) {
          ht2.computeBigCardSizes();
        }
        buf.append("type=_" + ht2.thumbWidth + "x" + h + "&");
        break;
      }
      case 10: {
        buf.append("type=_" + HipuApplication.getInstance().notificationWidth + "x"
            + HipuApplication.getInstance().notificationImageHeight + "&");
        break;
      }
      case 11: {
        buf.append("type=_" + HipuApplication.getInstance().widgetImageWidth + "x"
            + HipuApplication.getInstance().widgetImageHeight + "&");
        break;
      }
      case 12: {
        buf.append("type=_" + width + "x" + height + "&");
        break;
      }
      case 13: {
        buf.append("type=_" + HipuApplication.getInstance().feedbackWidth + "x"
            + HipuApplication.getInstance().feedbackHeight + "&");
        break;
      }
      default:
        break;
    }
    buf.append("url=");
    buf.append(url);
    buf.append("&net=");
    if (HipuApplication.getInstance().networkTypeCode == 1) {
      buf.append("wifi");
    } else {
      buf.append("2g");
    }
    return buf.toString();
  }
}
