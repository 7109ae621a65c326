package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Stores the feedback chat (sent and received Message2 rows) in the feedback_messages table of
 * NewsDatabase's news.db, in arrival order.
 */
public final class ChatMessageStore {
	private static final String TABLE = "feedback_messages";
	private static SQLiteDatabase db() {
		return NewsDatabase.getWritableDb();
	}

	public static void addMessage(Message2 msg) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("msgid", msg.msgId);
		values.put("type", msg.type);
		values.put("date", msg.date);
		values.put("userid", msg.userId);
		values.put("profile", msg.profile);
		values.put("nickname", msg.nickname);
		values.put("image", msg.image);
		values.put("text", msg.text);
		// A message already stored (the poll also returns the ones this device sent) is kept once.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static void saveFeedbacks(List feedbacks) {
		for (Object msg : feedbacks) {
			addMessage((Message2) msg);
		}
	}

	public static Cursor queryAll() {
		SQLiteDatabase db = db();
		if (db == null) {
			return null;
		}
		return db.query(TABLE, null, null, null, null, null, "_id asc");
	}

	public static Message2 getLatest() {
		SQLiteDatabase db = db();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id desc", "1");
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public static Message2 fromCursor(Cursor cursor) {
		Message2 msg = new Message2();
		msg.msgId = cursor.getString(cursor.getColumnIndex("msgid"));
		msg.type = cursor.getInt(cursor.getColumnIndex("type"));
		msg.date = cursor.getString(cursor.getColumnIndex("date"));
		msg.userId = cursor.getString(cursor.getColumnIndex("userid"));
		msg.profile = cursor.getString(cursor.getColumnIndex("profile"));
		msg.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		msg.image = cursor.getString(cursor.getColumnIndex("image"));
		msg.text = cursor.getString(cursor.getColumnIndex("text"));
		return msg;
	}

	public static void clear() {
		SQLiteDatabase db = db();
		if (db != null) {
			db.delete(TABLE, null, null);
		}
	}
}
