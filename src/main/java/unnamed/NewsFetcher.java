package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * Keeps the liked docs synced from the server in news.db (the liked_docs rows of NewsCache) and
 * pages through them.
 */
public final class NewsFetcher {

    private NewsFetcher() {
    }

    /**
     * count docs from offset, in NewsCache.queryNews order, of the liked docs of the type whose
     * title holds the keyword. Empty when nothing is there.
     */
    public static LinkedList<NewsItem2> fetchNews(String keyword, int offset, int count, int type) {
        LinkedList<NewsItem2> result = new LinkedList<NewsItem2>();
        Cursor cursor = NewsCache.queryNews(keyword, type);
        if (cursor == null) {
            return result;
        }
        try {
            if (cursor.moveToPosition(offset)) {
                while (!cursor.isAfterLast() && result.size() < count) {
                    result.add(NewsCache.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void saveDocs(LinkedList<NewsItem> docs) {
        if (docs == null) {
            return;
        }
        for (NewsItem doc : docs) {
            NewsCache.addLike(doc);
        }
    }

    public static void deleteDoc(String docId, String channelId) {
        NewsCache.removeLike(docId, 0);
    }

    public static void clearJokeDocs() {
        delete("dtype = ?");
    }

    public static void clearNormalDocs() {
        delete("dtype != ?");
    }

    public static void clear() {
        NewsCache.clear();
    }

    private static void delete(String where) {
        SQLiteDatabase db = NewsDatabase.getWritableDb();
        if (db != null) {
            try {
                db.delete(NewsCache.TABLE, where, new String[]{"10"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
