/*
 * Stores image bytes in the SQLite table image, one row per image_hash with its size and save
 * time, and keeps an in-memory set of hashes already confirmed present. All methods are static and
 * share one lazily opened write handle and one read handle, guarded by a ReentrantReadWriteLock:
 * saves, deletes and clears hold the write lock, while lookups and loads hold the read lock. A
 * disk I/O error during a save, lookup or load closes both handles, so the next call reopens them.
 * hasImage answers from the memory set when it can and queries the table only on a miss.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageDatabase {
	
	private static final String TAG = ImageDatabase.class.getSimpleName();
	
	/**
	 * Both handles start null and are opened on first use; closeDatabases sets them back to null
	 * so that a later call reopens them.
	 */
	static SQLiteDatabase writeDatabase = null;
	static SQLiteDatabase readDatabase = null;
	
	/**
	 * hasImage and loadImage share the read lock; saveImage, deleteImage, clearImages and
	 * deleteExpiredImages hold the write lock exclusively.
	 */
	static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Guarded by its own monitor rather than by the lock; hasImage empties it once it holds more
	 * than 1900 entries, which keeps it under the initial capacity of 2000.
	 */
	public static HashSet<String> memoryCache = new HashSet<String>(2000);
	
	/**
	 * Returns null if opening throws SQLiteException; the field stays null, so the next call tries
	 * to open it again.
	 */
	private static SQLiteDatabase getWritableDatabase() {
		if (writeDatabase == null) {
			DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(HipuApplication.getInstance().getBaseContext());
			try {
				writeDatabase = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				// Callers treat a null database as unavailable.
			}
		}
		return writeDatabase;
	}
	
	private static SQLiteDatabase getReadableDatabase() {		
		if (readDatabase == null) {
			DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(HipuApplication.getInstance().getBaseContext());
			try {
				readDatabase = dbHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				// Callers treat a null database as unavailable.
			} 
		}
		return readDatabase;
	}
	
	/**
	 * Called after a SQLiteDiskIOException so that the next access reopens fresh handles instead
	 * of reusing the failed ones.
	 */
	private static void closeDatabases() {
		if (writeDatabase != null) {
			writeDatabase.close();
			writeDatabase = null;
		}
		if (readDatabase != null) {
			readDatabase.close();
			readDatabase = null;
		}
	}
	
	public static void clearImages() {
		// The in-memory set is emptied under the write lock, before the table delete runs.
		lock.writeLock().lock();
		synchronized (memoryCache) {
			memoryCache.clear();
		}
		SQLiteDatabase writeDB = getWritableDatabase();
		// With no database, the memory set has still been emptied; only the table delete is
		// skipped.
		if (writeDB == null) {
			lock.writeLock().unlock();
			return;
		}
		try {
			writeDB.execSQL("delete from image");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		lock.writeLock().unlock();
	}
	
	/**
	 * Writes one row through SQLiteDatabase.replace, with date set from currentTimeMillis so that
	 * deleteExpiredImages can compare it. Null data is ignored, and the memory set is not updated
	 * here.
	 */
	static public void saveImage(String imageHash, byte[] data) {
		if (data == null) {
			return;
		}		
		lock.writeLock().lock();
		SQLiteDatabase ret = getWritableDatabase();
		if (ret == null) {
			lock.writeLock().unlock();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("image_hash", imageHash);
		values.put("size", data.length);		
		values.put("data", data);
		values.put("date", System.currentTimeMillis());
		try {
			ret.replace("image", null, values);
		} catch (Exception e) {
			// Only a disk I/O error closes the handles; any other failure is dropped and the lock
			// is still released.
			if (e instanceof SQLiteDiskIOException) {
				closeDatabases();
			}
			
		}
		lock.writeLock().unlock();
	}

	/**
	 * A memory hit returns true without taking the lock; an empty hash that misses the set returns
	 * false; otherwise a count query decides, and a positive count adds the hash to the set.
	 */
	public static boolean hasImage(String imageHash) {
		boolean ret = false;
		boolean cached;
		synchronized (memoryCache) {
			cached = memoryCache.contains(imageHash);
		}
		if (cached) {
			ret = true;
		} else {
			if (TextUtils.isEmpty(imageHash)) {
				return ret;
			}
			lock.readLock().lock();
			SQLiteDatabase readDB = getReadableDatabase();
			if (readDB != null) {
				String sql = "select count(*) from image where image_hash = ?";
				Cursor cursor = null;
				try {
					cursor = readDB.rawQuery(sql, new String[] { imageHash });
					if (cursor != null && cursor.moveToFirst()) {
						int count = cursor.getInt(0);
						if (count > 0) {
							ret = true;
						}
					}
				} catch (Exception e) {
					if (e instanceof SQLiteDiskIOException) {
						closeDatabases();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}	
			if (ret) {
				synchronized (memoryCache) {
					// At 1901 entries the whole set is cleared before the add, leaving 1 entry,
					// rather than evicting single hashes.
					if (memoryCache.size() > 1900) {
						memoryCache.clear();
					}
					memoryCache.add(imageHash);
				}
			}
			lock.readLock().unlock();
		}
		return ret;
	}
	
	/**
	 * Removes the hash from the memory set even when the database is unavailable or the delete
	 * fails.
	 */
	public static void deleteImage(String imageHash) {
		if (TextUtils.isEmpty(imageHash)) {
			return;
		}
		lock.writeLock().lock();
		SQLiteDatabase writableDb = getWritableDatabase();
		if (writableDb != null) {
			try {
				writableDb.delete("image", "image_hash = ?", new String[]{imageHash});
			} catch (Exception e) {
			} 
		}
		synchronized (memoryCache) {
			memoryCache.remove(imageHash);
		}
		lock.writeLock().unlock();
	}

	/**
	 * Returns the blob of the first matching row, or null for an empty hash, an unavailable
	 * database, no match, or a failed query.
	 */
	public static byte[] loadImage(String imageHash) {
		if (TextUtils.isEmpty(imageHash)) {
			return null;
		}	
		byte[] buffer = null;
		lock.readLock().lock();
		SQLiteDatabase readDB = getReadableDatabase();
		if (readDB != null) {
			Cursor cursor = null;
			try {
				String[] columns = new String[] {"data"};
				String[] where = new String[] {imageHash};
				cursor = readDB.query("image", 
						columns, "image_hash= ?", 
						where, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					buffer = cursor.getBlob(0);
				}
			} catch (Exception e) {
				if (e instanceof SQLiteDiskIOException) {
					closeDatabases();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		lock.readLock().unlock();
		return buffer;
	}
	
	public static void deleteExpiredImages() {
		// Images older than four days expire.
		long expriredTime = System.currentTimeMillis() - 345600000L;
		String deleteSQL = "delete from image where date < " + expriredTime + ";";
		lock.writeLock().lock();
		SQLiteDatabase sql = getWritableDatabase();
		if (sql != null) {
			try {
				sql.execSQL(deleteSQL);
			} catch (Exception e) {
			}
		}
		lock.writeLock().unlock();
	}
}
