/*
 * Persists PushSchedule records in the push_time table of NewsDatabase, one row expected per type.
 * savePushTime updates the row for an existing type or inserts a new one. getPushTime reads the
 * first row for a type, and getAllPushTimes reads every row; both map columns through
 * readPushTime. Failures are printed and turned into null, an empty list or a partial list instead
 * of being thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class PushTimeDao {

	/**
	 * Returns true only when a new row is inserted. Updating an existing type returns false even
	 * when it succeeds, and an unavailable database also returns false.
	 */
	public static boolean savePushTime(PushSchedule pushTime) {
		boolean ret = false;
		if (hasPushTime(pushTime.type)) {
			SQLiteDatabase writeDb = NewsDatabase.getWritableDb();
			if (writeDb != null) {
				try {
					ContentValues values = new ContentValues();
					values.put("prefetchTime", pushTime.prefetchTime);
					// The pushTime field is stored in the showTime column; readPushTime maps it
					// back.
					values.put("showTime", pushTime.pushTime);
					values.put("window", pushTime.window);
					String where = "type=?";
					String[] params = new String[] { pushTime.type };
					writeDb.update("push_time", values, where, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		} else {
			SQLiteDatabase writeDb = NewsDatabase.getWritableDb();
			if (writeDb != null) {
				try {
					ContentValues values = new ContentValues();
					values.put("prefetchTime", pushTime.prefetchTime);
					values.put("showTime", pushTime.pushTime);
					values.put("window", pushTime.window);
					values.put("type", pushTime.type);
					writeDb.insert("push_time", null, values);
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
		return ret;	
	}
	
	private static boolean hasPushTime(String type) {
		boolean ret = false;
		SQLiteDatabase readDb = NewsDatabase.getReadableDb();
		if (readDb != null) {
			Cursor cursor = null;
			try {
				// Expands to "select * from push_time where type = ?", with type bound as a
				// parameter rather than placed in the text.
				String sql = String.format(Locale.US, "select * from %s where %s = ?",
						"push_time", "type");
				
				cursor = readDb.rawQuery(sql, new String[] { type });
				if (cursor != null && cursor.getCount() > 0) {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	public static List<PushSchedule> getAllPushTimes() {
		List<PushSchedule> pushTimes = new LinkedList<PushSchedule>();
		SQLiteDatabase readDb = NewsDatabase.getReadableDb();
		if (readDb == null) {
			return pushTimes;
		}
		Cursor cursor = null;
		try {
			String sql = "select * from push_time";
			cursor = readDb.rawQuery(sql, null);
			if (cursor == null || cursor.isClosed()) {
				return pushTimes;
			}
			if (!cursor.moveToFirst()) {
				return pushTimes;
			}
			// If readPushTime throws partway through, the catch lets the rows read so far be
			// returned as a partial list.
			while (!cursor.isAfterLast()) {
				PushSchedule pushTime = readPushTime(cursor);		
				pushTimes.add(pushTime);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
		return pushTimes;	
	}
	
	public static PushSchedule getPushTime(String type) {
		SQLiteDatabase readDb = NewsDatabase.getReadableDb();
		if (readDb == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.US, "select * from %s where %s = ?",
					"push_time", "type");
			cursor = readDb.rawQuery(sql, new String[] { type });
			if (cursor == null || cursor.isClosed()) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			// When several rows share a type, only the first one the cursor returns is used.
			PushSchedule pushTime = readPushTime(cursor);
			return pushTime;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
		return null;
	}
	
	/**
	 * Columns are looked up by name; note that the constructor takes showTime first, then
	 * prefetchTime, window and type.
	 */
	private static PushSchedule readPushTime(Cursor cursor) {
		String type = cursor.getString(cursor.getColumnIndex("type"));
		int window = cursor.getInt(cursor.getColumnIndex("window"));
		String prefetchTime = cursor.getString(cursor.getColumnIndex("prefetchTime"));
		String pushTime = cursor.getString(cursor.getColumnIndex("showTime"));
		PushSchedule pt = new PushSchedule(pushTime, prefetchTime, window, type);
		return pt;	
	}
}
