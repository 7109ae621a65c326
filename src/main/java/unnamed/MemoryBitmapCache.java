/*
 * An in-memory bitmap cache, keyed by url, that the image loader uses as its single shared
 * instance. The constructor decides once whether to cache at all. Below API 18, or when the
 * runtime's max heap is under 180 MB, the LRU stays null, so getBitmap always misses and putBitmap
 * does nothing. Otherwise the byte budget is derived from the larger of the normal and large
 * memory classes reported by ActivityManager.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.jalrelia.yidian.HipuApplication;

public class MemoryBitmapCache implements ImageLoader.BitmapCache {
  private static final String TAG = MemoryBitmapCache.class.getSimpleName();

  private LruCache<String, Bitmap> cache;

  private static volatile MemoryBitmapCache instance;
  
  private MemoryBitmapCache() {
    int MB = 1024 * 1024;
    int MEM_SIZE_THRESHOLD_TO_TURN_IMG_CACHE_ON = 180 * MB;
    
    // maxMemory reports bytes, so the threshold is also expressed in bytes.
    final int memoryClass = (int) (Runtime.getRuntime().maxMemory());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && memoryClass >= MEM_SIZE_THRESHOLD_TO_TURN_IMG_CACHE_ON) {
      int memoryCacheSize;
      int heapSize;
      ActivityManager am = (ActivityManager) HipuApplication.getInstance().getApplicationContext()
          .getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {          
          int memoryClassInAM = am.getMemoryClass();
          int largeMemoryClassInAM = am.getLargeMemoryClass();
          heapSize = largeMemoryClassInAM >= memoryClassInAM ? largeMemoryClassInAM : memoryClassInAM;

          // Example: with heapSize 64 MB, the cache is 512 + 24*1024/5 = 512 + 4915 = 5427 KB, and
          // the step above 32 MB adds 32*1024/3 = 10922 KB, for 16349 KB. Heaps of 8 MB or less
          // get the 512 KB floor.
          if (heapSize > 8) {
            // memoryCacheSize unit is KB.

            // 512 KB, plus 1 MB of cache per 5 MB of heap between 8 and 32 MB
            memoryCacheSize = 512 + (Math.min(heapSize, 32) - 8) * 1024 / 5;
            // plus 1 MB of cache per 3 MB of heap above 32 MB
            if (heapSize > 32) {
              memoryCacheSize += (heapSize - 32) * 1024 / 3;
            }
          } else {
            memoryCacheSize = 512;
          }

          Logger.log(HipuApplication.tag, "heapSize:" + heapSize * 1024 + " kB => memoryCacheSize:" + memoryCacheSize + " kB");
      } else {
          memoryCacheSize = 512;
      }
      
      // KB is converted to bytes here, which is the same unit sizeOf uses for each bitmap.
      final int cacheSize = memoryCacheSize * 1024;
      cache = new LruCache(cacheSize) {
        @Override
        protected final int sizeOf(Object key, Object value) {
          // The cache size will be measured in bytes rather than number of items.
          Bitmap bitmap = (Bitmap) value;
          // Row bytes times height is the bitmap's pixel buffer size, so the least recently used
          // entries are evicted once the summed sizes exceed cacheSize.
          return bitmap.getRowBytes() * bitmap.getHeight();
        }
      };
    } else {
      cache = null;
    }
  }  

  /**
   * The instance is created lazily under the class lock, and the volatile field with the second
   * null check keeps it to one instance.
   */
  public static ImageLoader.BitmapCache getInstance() {
    if (instance == null) {
      synchronized (MemoryBitmapCache.class) {
        if (instance == null) {
          instance = new MemoryBitmapCache();
        }
      }
    }
    return instance;
  }
  
  @Override
  public final Bitmap getBitmap(String url) {
    if (cache == null) {
      return null;
    } else {
      return cache.get(url);
    }
  }

  @Override
  public final void putBitmap(String url, Bitmap bitmap) {
    if (cache != null) {
      cache.put(url, bitmap);    
    }
  }
}
