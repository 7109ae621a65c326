package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens news.db, the store of NewsDatabase (doc_meta, doc_content, history_docs,
 * pending_operation, comment_up, thumb_up), of NewsCache / NewsFetcher (liked_docs) and of
 * PushTimeDao (push_time), ChatMessageStore (feedback_messages) and MessageStore (messages).
 */
public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table doc_meta (_id integer primary key autoincrement, docid text, "
				+ "category text, title text, url text, date text, source text, image text, "
				+ "comment_count integer, like_count integer, is_like integer, is_favorite integer, "
				+ "summary text)");
		db.execSQL("create table doc_content (_id integer primary key autoincrement, "
				+ "docid text unique, content blob, extend1 integer)");
		db.execSQL("create table history_docs (_id integer primary key autoincrement, docid text unique, "
				+ "title text, date text, source text, image text, comment_count integer, "
				+ "like_count integer, is_like integer, dtype integer, mediaType integer, url text, "
				+ "createTime text)");
		db.execSQL("create table pending_operation (_id integer primary key autoincrement, "
				+ "operation text, request_url text, post_params text, date integer, "
				+ "retry integer default 0, extension1 text, extension2 text)");
		db.execSQL("create table comment_up (_id integer primary key autoincrement, "
				+ "doc_id text, comment_id text)");
		db.execSQL("create table thumb_up (_id integer primary key autoincrement, doc_id text, "
				+ "thumb integer)");
		db.execSQL("create table liked_docs (_id integer primary key autoincrement, docid text, "
				+ "channel_id text, dtype integer, title text, date text, source text, image text, "
				+ "comment_count integer, like_count integer, url text, summary text, "
				+ "unique (docid) on conflict replace)");
		db.execSQL("create table push_time (_id integer primary key autoincrement, type text unique, "
				+ "showTime text, prefetchTime text, window integer)");
		db.execSQL("create table feedback_messages (_id integer primary key autoincrement, "
				+ "msgid text unique, type integer, date text, userid text, profile text, "
				+ "nickname text, image text, text text)");
		db.execSQL("create table messages (_id integer primary key autoincrement, messageId text, "
				+ "message text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists doc_meta");
		db.execSQL("drop table if exists doc_content");
		db.execSQL("drop table if exists history_docs");
		db.execSQL("drop table if exists pending_operation");
		db.execSQL("drop table if exists comment_up");
		db.execSQL("drop table if exists thumb_up");
		db.execSQL("drop table if exists liked_docs");
		db.execSQL("drop table if exists push_time");
		db.execSQL("drop table if exists feedback_messages");
		db.execSQL("drop table if exists messages");
		onCreate(db);
	}
}
