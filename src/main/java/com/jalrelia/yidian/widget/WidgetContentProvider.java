/*
 * Stores the widget's news items in one SQLite table, "content", in widget_content.db. query
 * ignores the URI and runs the caller's projection, selection and sort order against that table.
 * insert returns the new row's URI and notifies observers. delete ignores its arguments and always
 * trims the table to the newest rows. update and getType do nothing.
 */
package com.jalrelia.yidian.widget;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class WidgetContentProvider extends ContentProvider {
	
	/**
	 * WidgetContentUpdateService uses this URI for queries, inserts and trimming, and inserted
	 * rows are addressed by appending their row id to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.galriren.news/widget_content");
	
	private WidgetDatabaseHelper dbHelper;
	
	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new WidgetDatabaseHelper(context, "widget_content.db");
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The database is opened on first use. The uri argument is not consulted, so any URI under
		// this authority reads the same table.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("content");
		return queryBuilder.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		long rowID=db.insert("content", "content", values);
		
		// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so a
		// positive id means the row was written.
		if (rowID > 0) {
			Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver()
					.notifyChange(newUri, null);
			return newUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Keeps the 30 rows with the largest dateLong and deletes every other docId; with 45 rows,
		// 15 are deleted. Rows whose docId matches a kept row survive too.
		return db.delete("content","docId not in ( select docId from content order by dateLong desc limit 30) ", null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		return 0;
	}
	
	/**
	 * Schema version 1. Any version change drops the table and recreates it, discarding all cached
	 * items.
	 */
	static final class WidgetDatabaseHelper extends SQLiteOpenHelper {
		
		public WidgetDatabaseHelper(Context context, String name) {
			super(context, name, null, 1);
		}
		
		@Override
		public final void onCreate(SQLiteDatabase db) {
			// "more" holds the full JSON of the item, and dateLong is the epoch-millisecond value
			// used to rank rows when the table is trimmed.
			String sql = "create table content (_id integer primary key autoincrement, "
					+ "date TEXT, "
					+ "dateLong INTEGER, "
					+ "docId TEXT, "
					+ "imageId TEXT, "
					+ "title TEXT, "
					+ "more TEXT);";
			db.execSQL(sql);
			
		}
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			new StringBuilder().append("Upgrading database from version ")
					.append(oldV).append(" to ").append(newV)
					.append(", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS content");
			onCreate(db);
		}
	}
}
