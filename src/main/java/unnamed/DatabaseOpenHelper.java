package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens image.db, the store of ImageDatabase: one row per image_hash (unique, so replace()
 * overwrites) with the bytes, their size and the time they were saved.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context) {
		super(context, "image.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table image (_id integer primary key autoincrement, "
				+ "image_hash text unique, size integer, data blob, date integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists image");
		onCreate(db);
	}
}
