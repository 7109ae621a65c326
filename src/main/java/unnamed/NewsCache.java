package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The user's liked (favourite) news, one liked_docs row per doc id in news.db. Type 10 lists the
 * joke docs and any other type the normal ones; rows come newest first.
 */
public final class NewsCache {
    static final String TABLE = "liked_docs";

    private NewsCache() {
    }

    /**
     * Stores the doc as liked, replacing an older row of the same doc id.
     */
    public static void addLike(NewsItem2 item) {
        SQLiteDatabase db = NewsDatabase.getWritableDb();
        if (db == null || item == null || TextUtils.isEmpty(item.docId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("docid", item.docId);
        values.put("channel_id", item.channelId);
        values.put("dtype", item.dtype);
        values.put("title", item.title);
        values.put("date", item.date);
        values.put("source", item.source);
        values.put("image", item.image);
        values.put("comment_count", item.commentCount);
        values.put("like_count", item.likeCount);
        values.put("url", item.url);
        values.put("summary", item.summary);
        try {
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the doc from the liked docs. The doc id names one row whatever its type.
     */
    public static void removeLike(String docId, int type) {
        SQLiteDatabase db = NewsDatabase.getWritableDb();
        if (db == null || TextUtils.isEmpty(docId)) {
            return;
        }
        try {
            db.delete(TABLE, "docid = ?", new String[]{docId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The liked docs of the type whose title holds the keyword (all of them for an empty
     * keyword), newest first. The caller closes the cursor; null when the database cannot be
     * opened.
     */
    public static Cursor queryNews(String keyword, int type) {
        SQLiteDatabase db = NewsDatabase.getReadableDb();
        if (db == null) {
            return null;
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = typeClause(type, args);
        if (!TextUtils.isEmpty(keyword)) {
            where += " and title like ?";
            args.add("%" + keyword + "%");
        }
        return db.query(TABLE, new String[]{"_id", "docid", "channel_id", "dtype", "title", "date",
                "source", "image", "comment_count", "like_count", "url", "summary"}, where,
                args.toArray(new String[0]), null, null, "_id desc");
    }

    static String typeClause(int type, ArrayList<String> args) {
        args.add("10");
        return type == 10 ? "dtype = ?" : "dtype != ?";
    }

    /**
     * The row under the cursor as a liked NEWS item; null when the cursor is not on a row.
     */
    public static NewsItem2 fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        NewsItem2 item = new NewsItem2();
        item.docId = cursor.getString(cursor.getColumnIndexOrThrow("docid"));
        // Reading-history rows (NewsDatabase.queryHistory) share the adapter but have no channel_id
        // or summary column.
        int channelColumn = cursor.getColumnIndex("channel_id");
        item.channelId = channelColumn < 0 ? null : cursor.getString(channelColumn);
        item.dtype = cursor.getInt(cursor.getColumnIndexOrThrow("dtype"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        item.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        item.source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
        item.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        item.commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        item.likeCount = cursor.getInt(cursor.getColumnIndexOrThrow("like_count"));
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int summaryColumn = cursor.getColumnIndex("summary");
        item.summary = summaryColumn < 0 ? null : cursor.getString(summaryColumn);
        item.liked = true;
        item.isLike = true;
        return item;
    }

    public static void clear() {
        SQLiteDatabase db = NewsDatabase.getWritableDb();
        if (db != null) {
            try {
                db.delete(TABLE, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
