/*
 * Stores messages in the messages table of NewsDatabase, keyed by messageId. saveMessage inserts a
 * row only when hasMessage finds none with that id, so a repeated id returns false. clearMessages
 * empties the table and also resets the stored last-message id preference. An unavailable database
 * makes saves return false and leaves clears doing nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class MessageStore {
	public static void clearMessages() {
		SQLiteDatabase writeDb = NewsDatabase.getWritableDb();
		if (writeDb != null) {
			try {
				String sql = "delete from messages";
				writeDb.execSQL(sql);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
			// Reset the id of the last fetched message.
			PreferenceUtils.putString("lass_message_id", null);
		}			
	}
	public static boolean saveMessage(String messageId, String message) {		
		if (hasMessage(messageId)) {
			return false;
		}
		boolean ret = false;
		SQLiteDatabase writeDb = NewsDatabase.getWritableDb();
		if (writeDb != null) {			
			try {
				ContentValues values = new ContentValues();
				values.put("messageId", messageId);
				values.put("message", message);
				writeDb.insert("messages", null, values);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private static boolean hasMessage(String messageId) {
		boolean ret = false;
		SQLiteDatabase readDb = NewsDatabase.getReadableDb();
		if (readDb != null) {
			Cursor cursor = null;
			try {
				String sql = "select * from messages where messageId= ?";			
				cursor = readDb.rawQuery(sql, new String[] { messageId });
				// Any number of matching rows counts as present, so the row contents are never
				// read.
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
}
