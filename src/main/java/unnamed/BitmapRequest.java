package unnamed;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalrelia.yidian.HipuApplication;

import java.net.HttpURLConnection;
import java.util.Random;

public final class BitmapRequest extends Request {
  private final Response.Listener<Bitmap> listener;
  private final Bitmap.Config decodeConfig;
  private final int maxWidth;
  private final int maxHeight;
  private final String url;

  private static final Object decodeLock = new Object();

  public BitmapRequest(String url, Response.Listener<Bitmap> listener,
                       Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String imgToDelUrl) {
    super(url, errorListener);
    setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0f));
    this.listener = listener;
    this.decodeConfig = decodeConfig;
    this.maxWidth = 0;
    this.maxHeight = 0;
    // This url, not the request url, is what getCacheKey() returns and what is removed from the disk cache
    // when decoding fails.
    this.url = imgToDelUrl;
  }

  @Override
  public final String getCacheKey() {
    return url;
  }

  @Override
  public final Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * Scales one side of a rectangle to fit aspect ratio.
   *
   * @param maxPrimary      Maximum size of the primary dimension (i.e. width for
   *                        max width), or zero to maintain aspect ratio with secondary
   *                        dimension
   * @param maxSecondary    Maximum size of the secondary dimension, or zero to
   *                        maintain aspect ratio with primary dimension
   * @param actualPrimary   Actual size of the primary dimension
   * @param actualSecondary Actual size of the secondary dimension
   */
  private static int resolveDimension(int maxPrimary, int maxSecondary, int actualPrimary,
      int actualSecondary) {
    // If no dominant value at all, just return the actual.
    if (maxPrimary == 0 && maxSecondary == 0) {
      return actualPrimary;
    }

    // If primary is unspecified, scale primary to match secondary's scaling ratio.
    if (maxPrimary == 0) {
      // Example: max height 0 and max width 200 on an 800x600 image resolves height to 600 *
      // 200/800 = 150.
      final double ratio = (double) maxSecondary / (double) actualSecondary;
      return (int) (actualPrimary * ratio);
    }

    if (maxSecondary == 0) {
      return maxPrimary;
    }

    // Example: bounds 200x100 on an 800x600 image give a ratio of 0.75. 200*0.75 = 150 exceeds
    // 100, so width becomes 100/0.75 = 133 and height resolves to 100.
    final double ratio = (double) actualSecondary / (double) actualPrimary;
    int resized = maxPrimary;

    // If secondary is larger than the max bounds after scaling, make resize secondary instead
    // to fit in the bounds and scale primary to match.
    if (resized * ratio > maxSecondary) {
      resized = (int) (maxSecondary / ratio);
    }
    return resized;
  }

  @Override
  protected final Response<Bitmap> parseNetworkResponse(NetworkResponse response) {

    // Serialize all decode on a global lock to reduce concurrent heap usage.
    synchronized (decodeLock) {
      try {
        final byte[] data = response.data;
        Bitmap bitmap;
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
          decodeOptions.inPreferredConfig = decodeConfig;
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
          // If we have to resize this image, first get the natural bounds.
          decodeOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
          final int actualWidth = decodeOptions.outWidth;
          final int actualHeight = decodeOptions.outHeight;

          // Then compute the dimensions we would ideally like to decode to.
          final int desiredWidth = resolveDimension(
              maxWidth, maxHeight, actualWidth, actualHeight
          );
          final int desiredHeight = resolveDimension(
              maxHeight, maxWidth, actualHeight, actualWidth
          );

          // Decode to the nearest power of two scaling factor.
          decodeOptions.inJustDecodeBounds = false;
          // Continuing 800x600 to 133x100: the ratio of 6 gives sample size 4, which decodes
          // 200x150, and that is then scaled down below.
          decodeOptions.inSampleSize = BitmapRequest.calculateSampleSize(
              actualWidth, actualHeight, desiredWidth, desiredHeight);
          Bitmap tempBitmap =
              BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

          // If necessary, scale down to the maximal acceptable size.
          if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
              tempBitmap.getHeight() > desiredHeight)) {
            bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
            // The size check means the scaled copy differs in size from tempBitmap, so the source
            // can be recycled.
            tempBitmap.recycle();
          } else {
            bitmap = tempBitmap;
          }
        }

        // Report a sample of timed downloads and every non-200 response.
        final boolean shouldReport =
            (new Random(System.currentTimeMillis()).nextInt(100) == 3 &&
                response.networkTimeMs > 0) || response.statusCode != HttpURLConnection.HTTP_OK;
        // The sampled branch fires on roughly 1 in 100 calls, and only when response.networkTimeMs is
        // positive. Non-200 responses always report.
        if (shouldReport) {
          final ContentValues paramValuesHashMap = new ContentValues();
          paramValuesHashMap.put("api", "imageDownload");
          paramValuesHashMap.put("latency", String.valueOf(response.networkTimeMs));
          paramValuesHashMap.put("response", String.valueOf(response.statusCode));
          HipuApplication.getInstance();
          UserActionLogger.logEventWithValues("api_report", "api call", paramValuesHashMap);
        }

        // A null decode becomes an error rather than a success without a bitmap. The disk-cache
        // entry under the imgToDelUrl key is dropped.
        if (bitmap == null) {
          ImageDiskCacheAdapter.getInstance();
          ImageDiskCacheAdapter.removeImage(url);
          return Response.error(new ParseError(response));
        } else {
          return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
        
      } catch (OutOfMemoryError e) {
        Object[] logArgs = {response.data.length, getUrl()};
        VolleyLog.e("Caught OOM for %d byte image, url=%s", logArgs);
        return Response.error(new ParseError(e));
      }
    }
  }

  @Override
  protected final void deliverResponse(Object bitmap) {
    // Delivery is skipped when no listener was given.
    if (listener != null) {
      listener.onResponse((Bitmap) bitmap);
    }
  }  

  /**
   * Returns the largest power-of-two divisor for use in downscaling a bitmap
   * that will not result in the scaling past the desired dimensions.
   *
   * @param actualWidth      Actual width of the bitmap
   * @param actualHeight     Actual height of the bitmap
   * @param desiredWidth     Desired width of the bitmap
   * @param desiredHeight    Desired height of the bitmap
   */
  private static int calculateSampleSize(int actualWidth, int actualHeight, int desiredWidth,
      int desiredHeight) {
    // Figure out how much to scale down by.
    double wr = (double) actualWidth / desiredWidth;
    double hr = (double) actualHeight / desiredHeight;
    double ratio = Math.min(wr, hr);
    float n = 1.0f;
    // Largest power of two not above the smaller ratio: 6 gives 4, 1.5 gives 1, and a ratio below
    // 1 also gives 1.
    while ((n * 2) <= ratio) {
      n *= 2;
    }

    return (int) n;
  }  
}
