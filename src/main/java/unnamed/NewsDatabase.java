/*
 * Stores and reads news data in a local SQLite database through static methods: article metadata,
 * gzip-compressed article bodies, reading history, queued network operations with retry counts,
 * liked comments and thumb states. Each method gets its handle from getWritableDb or
 * getReadableDb, which open the database lazily through DbHelper and keep it in static fields
 * until closeDatabases clears them. When opening fails they return null, and most methods then do
 * nothing. Bodies are compressed by saveContent or saveContents and inflated by loadContent.
 * History rows are written by saveHistory, fetched newest first by queryHistory and turned into
 * items by readArticle, which depends on queryHistory's column order.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NewsDatabase {
    private static final String TAG = NewsDatabase.class.getSimpleName();

    /**
     * Shared handles opened on first use and reused by every later call until closeDatabases sets
     * them back to null.
     */
    static SQLiteDatabase writableDb = null;
    static SQLiteDatabase readableDb = null;

    /**
     * Opens the writable database only when no handle is cached, using the application singleton's
     * base context; later calls return the same handle without touching DbHelper.
     */
    public static SQLiteDatabase getWritableDb() {
        if (NewsDatabase.writableDb == null) {
            DbHelper dbHelper = new DbHelper(HipuApplication.getInstance().getBaseContext());
            try {
                NewsDatabase.writableDb = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                // A failed open leaves the field null, so the caller must handle null and the next
                // call tries to open again.
                NewsDatabase.writableDb = null;
            }
        }
        return NewsDatabase.writableDb;
    }

    /**
     * Same lazy open-and-cache scheme as getWritableDb, kept in its own field so read and write
     * handles are opened and closed separately.
     */
    public static SQLiteDatabase getReadableDb() {
        if (NewsDatabase.readableDb == null) {
            DbHelper dbHelper = new DbHelper(HipuApplication.getInstance().getBaseContext());
            try {
                NewsDatabase.readableDb = dbHelper.getReadableDatabase();
            } catch (SQLiteException e) {
                NewsDatabase.readableDb = null;
            }
        }
        return NewsDatabase.readableDb;
    }

    /**
     * Closes both cached handles and nulls the fields, so the next getter call opens a fresh
     * database.
     */
    public static void closeDatabases() {
        if (NewsDatabase.writableDb != null) {
            NewsDatabase.writableDb.close();
            NewsDatabase.writableDb = null;
        }
        if (NewsDatabase.readableDb != null) {
            NewsDatabase.readableDb.close();
            NewsDatabase.readableDb = null;
        }
    }

    /**
     * Trims three tables in turn, doc_content, doc_meta and history_docs, each pass fetching the
     * handle again and deleting by an _id cutoff built from one row's id plus the row count.
     */
    public static void purgeOldRecords() {
        final long maxNews = 10000;

        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            final String[] columns = new String[]{BaseColumns._ID};
            Cursor cursor = null;
            try {
                cursor = db.query("doc_content", columns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long count = cursor.getCount();
                    long minId = cursor.getInt(0);
                    new StringBuilder("in purge news: record count:").append(count).append("   first record Id=").append(minId);
                    if (count > maxNews) {
                        // The cutoff is the cursor's first id plus the number of rows over the
                        // limit; for example 10500 rows starting at id 100 give 100 + 500 = 600,
                        // so ids below 600 are deleted.
                        minId += count - maxNews;
                        // A cutoff of 1 or less would match no positive id, so the delete is
                        // skipped.
                        if (minId > 1) {
                            db.execSQL("delete from " + "doc_content" + " where _id < " + minId);
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // This pass takes its cutoff id from the last doc_meta row and deletes from doc_meta.
        db = getWritableDb();
        if (db != null) {
            final String[] columns = new String[]{BaseColumns._ID};
            Cursor cursor = null;
            try {
                cursor = db.query("doc_meta", columns, null, null, null, null, null);
                // Unlike the other passes this one reads the cursor's last row, so the cutoff sits
                // near the top of the id range rather than the bottom.
                if (cursor != null && cursor.moveToLast()) {
                    long count = cursor.getCount();
                    long minId = cursor.getInt(0);
                    // keep the 30 most recent ids when possible
                    if (minId - 30 > 0) {
                        minId -= 30;
                    }
                    new StringBuilder("in purge news: record count:").append(count).append("   last record Id=").append(minId);
                    // Deleting starts only above 2000 rows; for example with 2500 rows and a last
                    // id of 5000 the cutoff is 4970 and all ids below it go, while a last id of 20
                    // leaves the cutoff at 20.
                    if (count > 2000) {
                        db.execSQL("delete from " + "doc_meta" + " where _id < " + minId);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        db = getWritableDb();
        if (db != null) {
            final long maxRecord = 200;
            final String[] columns = new String[]{BaseColumns._ID};
            Cursor cursor = null;
            try {
                cursor = db.query("history_docs", columns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long count = cursor.getCount();
                    long minId = cursor.getInt(0);
                    new StringBuilder("in purge reading history: record count:").append(count).append(" first record Id=").append(minId);
                    if (count > maxRecord) {
                        // For example 250 history rows starting at id 7 give 7 + 50 = 57, so ids
                        // below 57 are deleted, leaving the newest 200 when ids run without gaps.
                        minId += count - maxRecord;
                        if (minId > 1) {
                            db.execSQL("delete from " + "history_docs" + " where _id < " + minId);
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts one doc_meta row from the item's fields; exceptions from the insert are printed and
     * swallowed, and nothing is written when no handle is available.
     */
    public static void saveMeta(NewsItem2 item) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("docid", item.docId);
            // The category column is always written as an empty string, whatever the item holds.
            values.put("category", "");
            values.put("comment_count", item.commentCount);
            values.put("title", item.title);
            values.put("url", item.url);
            values.put("date", item.date);
            values.put("source", item.source);
            values.put("like_count", item.likeCount);
            // Booleans are stored as 1 or 0; loadMeta turns them back by comparing with 1.
            values.put("is_like", item.isLike ? 1 : 0);
            values.put("is_favorite", item.isFavorite ? 1 : 0);
            values.put("summary", item.summary);
            values.put("image", item.image);

            try {
                db.insert("doc_meta", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a gzip-compressed body for docId, updating the existing row when one exists and
     * adding a new row otherwise; empty docId or content writes nothing.
     */
    public static void saveContent(String docId, String content) {
        if (TextUtils.isEmpty(docId) || TextUtils.isEmpty(content)) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return;
        }
        final String[] columns = new String[]{BaseColumns._ID};
        String where = "docid" + "= ?";
        String[] args = new String[]{docId};

        Cursor cursor = null;
        // Set when at least one doc_content row already has this docid, which decides between
        // update and replace below.
        boolean alreadyExisted = false;
        try {
            cursor = db.query("doc_content", columns, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                alreadyExisted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails nothing is written, so a broken query cannot lead to a second
            // row for the same docid.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream zos = new GZIPOutputStream(bos);
            // String.getBytes uses the platform charset, which on Android is UTF-8 and matches the
            // UTF-8 reader in loadContent.
            zos.write(content.getBytes());
            zos.close();
            values.put("content", bos.toByteArray());
            if (alreadyExisted) {
                // The update changes only the content column, so the row keeps its _id and docid.
                db.update("doc_content", values, where, args);
            } else {
                // docid is added only for a new row; the update path already selects the row by
                // docid.
                values.put("docid", docId);
                db.replace("doc_content", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch form of saveContent that also stores each item's extend1 flag; a failure on one item
     * skips that item and the loop goes on with the rest.
     */
    public static void saveContents(List<NewsItem2> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }

        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();
            // The transaction is marked successful before any write, so endTransaction below
            // commits every write that went through, and a skipped item does not undo the others.
            db.setTransactionSuccessful();
            for (NewsItem2 item : contents) {
                final String[] columns = new String[]{BaseColumns._ID};
                String where = "docid" + "= ?";
                String[] args = new String[]{item.docId};

                Cursor cursor = null;
                boolean alreadyExisted = false;
                try {
                    cursor = db.query("doc_content", columns, where, args, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        alreadyExisted = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                ContentValues values = new ContentValues();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream zos = new GZIPOutputStream(bos);
                    // A null content throws here, is caught below and skips the item.
                    zos.write(item.content.getBytes());
                    zos.close();
                    values.put("content", bos.toByteArray());
                    // Stored as 1 or 0; loadContent reads it back as true only for 1.
                    values.put("extend1", item.extend1 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                if (alreadyExisted) {
                    try {
                        db.update("doc_content", values, where, args);
                        new StringBuilder("update content id = ").append(item.docId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    values.put("docid", item.docId);
                    try {
                        db.replace("doc_content", null, values);
                        new StringBuilder("insert content id = ").append(item.docId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs only if the loop finishes; an exception escaping the loop jumps to the outer
            // catch without reaching this line.
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new item holding the inflated body and extend1 flag for docId, or null for a null
     * or empty docId; when no row matches or reading fails the item comes back with its fields
     * unset.
     */
    public static NewsItem2 loadContent(String docId) {
        SQLiteDatabase db = getReadableDb();
        if (docId == null || docId.length() <= 0) {
            return null;
        }

        NewsItem2 result = new NewsItem2();

        Cursor cursor = null;
        final String[] columns = new String[]{"content", "extend1"};
        final String where = "docid" + "= ?";
        final String[] args = new String[]{docId};
        try {
            cursor = db.query("doc_content", columns, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The blob holds a gzip stream as written by saveContent or saveContents.
                final byte[] rawData = cursor.getBlob(0);
                try {
                    GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(rawData));
                    StringBuilder sb = new StringBuilder();
                    Reader reader = new InputStreamReader(zis, "UTF-8");
                    char[] buffer = new char[2048];
                    int n;
                    // Reads up to 2048 chars at a time until read returns -1; a count of 0 appends
                    // nothing but keeps looping.
                    do {
                        n = reader.read(buffer);
                        if ((n > 0)) {
                            sb.append(buffer, 0, n);
                        }
                    } while (n >= 0);
                    zis.close();
                    result.content = sb.toString();
                    // The column is looked up by name, though it sits at index 1 of the
                    // projection.
                    int extend1 = cursor.getInt(cursor.getColumnIndex("extend1"));
                    result.extend1 = (extend1 == 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the (possibly empty) item is still returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets cached on each of the first 20 entries whose docId has a doc_content row; the array
     * must have at least 20 slots, and null slots are skipped.
     */
    public static void markCached(NewsItem2[] items) {
        SQLiteDatabase db = getReadableDb();
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // Adds one placeholder and one bound argument for each non-null slot, so their counts
        // always match.
        for (int i = 0; i < 20; ++i) {
            if (items[i] != null) {
                sb.append("?,");
                args.add(String.valueOf(items[i].docId));
            }
        }
        String ids = sb.toString();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // Drops the trailing comma and wraps the list; three non-null items give "?,?,?," which
        // becomes "(?,?,?)".
        ids = ids.substring(0, ids.length() - 1);
        ids = "(" + ids + ")";
        String sql = "select " + "docid" + " from " + "doc_content" + " where " + "docid"
                + " in " + ids;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String docId = cursor.getString(0);
                    // Only the first slot with a matching docId is marked for each returned row.
                    for (int i = 0; i < 20; ++i) {
                        if (items[i] != null && items[i].docId != null && items[i].docId.equals(docId)) {
                            items[i].cached = true;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the doc_meta row for docId as a new item, or null when the database is unavailable,
     * no row matches or the query throws a SQLiteException.
     */
    public static NewsItem2 loadMeta(String docId) {
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }

        NewsItem2 result = null;

        Cursor cursor = null;
        final String[] columns = new String[]{
                "docid", "title", "url", "date", "source", "image", "comment_count", "like_count",
                "is_like", "is_favorite", "summary"
        };
        final String where = "docid" + "= ?";
        final String[] args = new String[]{docId};
        try {
            cursor = db.query("doc_meta", columns, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new NewsItem2();
                result.docId = cursor.getString(0);
                result.title = cursor.getString(1);
                result.url = cursor.getString(2);
                result.date = cursor.getString(3);
                result.source = cursor.getString(4);
                result.image = cursor.getString(5);
                result.commentCount = cursor.getInt(6);
                result.likeCount = cursor.getInt(7);
                // Any stored value other than 1 reads as false.
                result.isLike = 1 == cursor.getInt(8);
                result.isFavorite = 1 == cursor.getInt(9);
                result.summary = cursor.getString(10);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void deleteMeta(String docId) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                // String.valueOf turns a null docId into the text "null", so the delete then
                // matches only a row with that literal docid.
                db.delete("doc_meta", "docid" + " = ?", new String[]{String.valueOf(docId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every pending_operation row into a list, in the order the cursor returns them; an
     * unavailable database or a failed query gives an empty list, never null.
     */
    public static ArrayList<PendingOperation> loadPendingOperations() {
        SQLiteDatabase db = getReadableDb();
        ArrayList<PendingOperation> result = new ArrayList<PendingOperation>();
        if (db != null) {

            final String[] columns = new String[]{
                    "_id", "operation", "request_url", "post_params", "date",
                    "retry", "extension1", "extension2"
            };
            try {
                Cursor cursor = db.query("pending_operation", columns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        PendingOperation op = new PendingOperation();
                        op.id = cursor.getInt(0);
                        op.operation = cursor.getString(1);
                        op.requestUrl = cursor.getString(2);
                        op.postParams = cursor.getString(3);
                        op.date = cursor.getLong(4);
                        op.retry = cursor.getInt(5);
                        result.add(op);
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Queues an operation for later sending, stamped with the current time; with deleteOld set,
     * earlier rows with the same operation name are removed first, so the new row takes their
     * place.
     */
    public static void addPendingOperation(String operation, String url, String postParams, boolean deleteOld) {
        if (deleteOld) {
            SQLiteDatabase db = getWritableDb();
            // An empty operation name skips the delete but the insert below still runs.
            if (db != null && !TextUtils.isEmpty(operation)) {
                try {
                    db.delete("pending_operation", "operation" + " = ?", new String[]{operation});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("operation", operation);
            cv.put("request_url", url);
            cv.put("post_params", postParams);
            // Stored as epoch milliseconds and read back as a long by loadPendingOperations.
            cv.put("date", System.currentTimeMillis());
            try {
                db.insert("pending_operation", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes one queued operation by the _id that loadPendingOperations placed in
     * PendingOperation.id.
     */
    public static void deletePendingOperation(int pendingOpId) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.delete("pending_operation", "_id" + " = ?", new String[]{String.valueOf(pendingOpId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises the stored retry count of one operation by one, or deletes the operation once the
     * count already exceeds 30; an unknown id changes nothing.
     */
    public static void bumpRetryCount(int pendingOpId) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            int retry = 0;
            Cursor cursor = null;
            try {
                cursor = db.query("pending_operation", new String[]{"retry"}, "_id" + "=?",
                        new String[]{String.valueOf(pendingOpId)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    retry = cursor.getInt(0);
                    new StringBuilder("op ").append(pendingOpId).append(" retry count:").append(retry);
                    // give up on operations that failed too often
                    if (retry > 30) {
                        deletePendingOperation(pendingOpId);
                        // Returning inside the try still runs the finally block, so the cursor is
                        // closed.
                        return;
                    }

                    retry += 1;
                    ContentValues cv = new ContentValues();
                    cv.put("retry", retry);
                    db.update("pending_operation", cv, "_id" + "=?", new String[]{String.valueOf(pendingOpId)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Records an opened article in history_docs; only items of type NEWS with a non-empty title
     * are kept, all others are ignored.
     */
    public static void saveHistory(NewsItem2 item) {
        if (item == null || item.type != NewsItem2.ArticleType.NEWS || TextUtils.isEmpty(item.title)) {
            return;
        }
        SQLiteDatabase db = getWritableDb();

        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("docid", item.docId);
            values.put("title", item.title);
            values.put("comment_count", item.commentCount);
            values.put("date", item.date);
            values.put("source", item.source);
            values.put("image", item.image);
            values.put("like_count", item.likeCount);
            values.put("is_like", item.isLike);
            // The newest-first order of queryHistory, and so of loadHistory, is based on this
            // stamp.
            values.put("createTime", TimeFormatUtil.getNowWithoutZone());
            values.put("mediaType", item.mediaType);
            values.put("url", item.url);
            values.put("dtype", item.dtype);

            try {
                // Replace removes any row that clashes on a unique constraint before inserting, so
                // a repeated article does not end up with a second row when the schema has such a
                // constraint.
                db.replace("history_docs", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearHistory() {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.execSQL("delete from " + "history_docs");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an open cursor over all history rows, newest createTime first, or null when no
     * database is available; the caller owns the cursor and must close it, and query exceptions
     * reach the caller.
     */
    public static Cursor queryHistory() {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();
        if (db != null) {
            cursor = db.query("history_docs", //
                    new String[]{ //
                            "docid", // 0
                            "title", // 1
                            "date", // 2
                            "source", // 3
                            "image", // 4
                            "comment_count", // 5
                            "like_count", // 6
                            "is_like", // 7
                            "dtype", // 8
                            "mediaType",//9
                            "url", //10
                            "createTime",
                            "_id"
                    },//
                    null,// WHERE
                    null,// VALUES
                    null,// group
                    null,// having
                    "createTime" + " DESC");
        }
        return cursor;
    }

    /**
     * Builds an item from the cursor's current row, using the column positions of queryHistory's
     * projection; returns null when the cursor is null or not on a row.
     */
    public static NewsItem2 readArticle(Cursor cursor) {
        NewsItem2 item = null;
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            item = new NewsItem2();
            item.docId = cursor.getString(0);
            item.title = cursor.getString(1);
            item.date = cursor.getString(2);
            item.source = cursor.getString(3);
            item.image = cursor.getString(4);
            item.commentCount = cursor.getInt(5);
            item.likeCount = cursor.getInt(6);
            item.isLike = (cursor.getInt(7) == 1);
            item.dtype = cursor.getInt(8);
            item.mediaType = cursor.getInt(9);
            item.url = cursor.getString(10);
            // Keeps dtype values 0, 10 and 20 and maps every other value to 1; for example a
            // stored 5 becomes 1.
            if (item.dtype != 10 && item.dtype != 20) {
                if (item.dtype != 0) {
                    item.dtype = 1;
                }
            }
        }
        return item;
    }

    /**
     * Pages through history newest first: skips the first offset rows and collects up to size
     * items, so offset 10 and size 5 give rows 10 to 14; a size of 0 or less gives an empty list.
     */
    public static LinkedList<NewsItem2> loadHistory(final int offset, final int size) {
        Cursor cursor = NewsDatabase.queryHistory();
        LinkedList<NewsItem2> result = new LinkedList<NewsItem2>();

        if (cursor != null && !cursor.isClosed()) {
            int rowCount = 0;
            if (cursor.moveToFirst()) {
                // Skipped rows still move the cursor and the row counter, so the offset counts
                // rows from the start of the history.
                while (!cursor.isAfterLast() && result.size() < size) {
                    if (rowCount >= offset) {
                        result.add(readArticle(cursor));
                    }
                    cursor.moveToNext();
                    ++rowCount;
                }
            }
        }
        // The cursor from queryHistory is closed here before returning, so the returned items hold
        // no reference to it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Liked comment ids for one document, kept so that repeated checks for the same docId skip the
     * query.
     */
    private static HashSet<String> cachedCommentIds = new HashSet<String>();
    private static String cachedCommentDocId = null;

    /**
     * Reports whether commentId is among the comment_up rows stored for docId; returns false
     * without a database or with an empty docId.
     */
    public static boolean isCommentLiked(String docId, String commentId) {
        System.nanoTime();
        SQLiteDatabase db = getReadableDb();
        if (db == null || TextUtils.isEmpty(docId)) {
            return false;
        }

        // A hit on the cached docId is answered from the set alone, so later changes to comment_up
        // for that document do not show until a different docId loads.
        if (cachedCommentDocId != null && cachedCommentDocId.equals(docId)) {
            return cachedCommentIds.contains(commentId);
        }

        Cursor cursor = null;

        final String[] columns = new String[]{
                "comment_id", "doc_id"
        };
        final String where = "doc_id" + "= ?";
        final String[] args = new String[]{docId};
        try {
            cursor = db.query("comment_up", columns, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The cache is replaced only when at least one row matches; with no rows the set
                // and its docId stay as they were.
                cachedCommentDocId = docId;
                cachedCommentIds.clear();
                do {
                    String thumbedCommentId = cursor.getString(0);
                    cachedCommentIds.add(thumbedCommentId);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reads the set as it stands after the query, whichever document it was last filled for.
        return cachedCommentIds.contains(commentId);
    }

    /**
     * Thumb states returned by getThumbState, numbered 1 to 3 and kept apart from the 1 and 2
     * values stored in the thumb column.
     */
    public static final class ThumbStatus {
        public final static int NONE = 1;
        public final static int UP = 2;
        public final static int DOWN = 3;

        private static final int[] ALL = new int[] { NONE, UP, DOWN };

        /**
         * Maps a stored thumb value to a state: 1 gives UP, 2 gives DOWN, and any other value,
         * including 0, gives NONE.
         */
        public static int fromThumbValue(int v) {
            if (v == 1) {
                return UP;
            } else if (v == 2) {
                return DOWN;
            }
            return NONE;
        }
    }

    /**
     * Returns the thumb state of the first thumb_up row for docId, or NONE when there is no row,
     * no database or the query fails.
     */
    public static int getThumbState(String docId) {
        SQLiteDatabase db = getReadableDb();
        int state = ThumbStatus.NONE;
        if (db != null) {
            try {
                Cursor cursor = db.query("thumb_up", new String[] { //
                        "doc_id", // 0
                        "_id", // 1
                        "thumb" // 2
                }, "doc_id" + "= ?", //
                        new String[] { docId }, // args
                        null, // group by
                        null, // having
                        null);// order by

                // Only the thumb column of the first matching row is read; any further rows for
                // the same docId are ignored.
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst() && !cursor.isAfterLast()) {
                    state = ThumbStatus.fromThumbValue(cursor.getInt(2));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

}
