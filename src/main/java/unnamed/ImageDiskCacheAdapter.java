package unnamed;

import android.text.TextUtils;

import com.android.volley.Cache;

/**
 * Volley Cache backed by ImageDatabase, with the cache key used as image_hash.
 */
public class ImageDiskCacheAdapter implements Cache {
	private static final String TAG = ImageDiskCacheAdapter.class
			.getSimpleName();
	/**
	 * volatile so the double-checked creation below publishes a fully built instance.
	 */
	private static volatile ImageDiskCacheAdapter instance;

	private ImageDiskCacheAdapter() {
	}

	public static ImageDiskCacheAdapter getInstance() {
		if (instance == null) {
			synchronized (ImageDiskCacheAdapter.class) {
				if (instance == null) {
					instance = new ImageDiskCacheAdapter();
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes only when hasImage reports the key as present.
	 */
	public static void removeImage(String key) {
		if (ImageDatabase.hasImage(key)) {
			ImageDatabase.deleteImage(key);
		}
	}

	/**
	 * Does nothing; stored images stay in the database.
	 */
	@Override
	public final void clear() {
	}

	@Override
	public final Entry get(String key) {
		Entry entry = null;
		if (!TextUtils.isEmpty(key)) {
			byte[] data = ImageDatabase.loadImage(key);
			if (data != null) {
				entry = new Entry();
				entry.data = data;
				// Entries read back never expire by TTL.
				long forever = Long.MAX_VALUE;
				entry.ttl = forever;
				entry.softTtl = forever;
			}
		}
		return entry;
	}

	/**
	 * Nothing to load up front; the database is read per key.
	 */
	@Override
	public final void initialize() {
	}

	/**
	 * Entries never expire (see get), so there is nothing to invalidate.
	 */
	@Override
	public final void invalidate(String key, boolean fullExpire) {
	}

	@Override
	public final void remove(String key) {
		removeImage(key);
	}

	@Override
	public final void put(String key, Entry entry) {
		// entry must be non-null. Entries with empty keys or null data are skipped.
		if (!TextUtils.isEmpty(key) && entry.data != null) {
			ImageDatabase.saveImage(key, entry.data);
		}
	}
}
