/*
 * Feeds a home-screen collection widget. A cursor over the widget content provider, newest first
 * by dateLong, is opened in onCreate and reopened in onDataSetChanged. getViewAt turns row
 * positions into item layouts carrying the title, a downloaded image and a click fill-in intent,
 * with the header shown only on the first row. Images are fetched synchronously over the network
 * and kept in a static ten-entry cache keyed by URL, shared by every factory instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.widget.WidgetContentProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public static final String TAG = WidgetRemoteViewsFactory.class.getSimpleName();
    private Context context;
    private Cursor cursor;

    public WidgetRemoteViewsFactory(Context context) {
        this.context = context;
    }

    /**
     * Only the four listed columns are fetched; getViewAt looks each one up by name.
     */
    private Cursor queryItems() {
        String[] columnNames = new String[] {
            "_id",
            "docId",
            "title",
            "imageId"
        };
        return context.getContentResolver().query(
            WidgetContentProvider.CONTENT_URI,
                columnNames,
                null,
                null,
                "dateLong DESC"
        );
    }

    @Override
    public void onCreate() {
        cursor = queryItems();
    }

    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before it is replaced, so its resources are released.
        if (cursor != null) {
            cursor.close();
        }
        cursor = queryItems();
    }

    @Override
    public int getCount() {
        if (null == cursor) {
            return 0;
        }
        // At most 20 rows are shown even if the provider returns more; a null cursor leaves the
        // widget empty.
        return Math.min(cursor.getCount(), 20);
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, and hasStableIds reports false accordingly.
        return pos;
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        cursor.moveToPosition(pos);
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String picUrl = ImageRequestManager.getImageUrl(cursor.getString(cursor.getColumnIndex("imageId")), 11, false);
        String docId = cursor.getString(cursor.getColumnIndex("docId"));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        views.setTextViewText(R.id.title, title);
        Bitmap image = loadBitmap(picUrl);
        views.setImageViewBitmap(R.id.image, image);
        views.setViewVisibility(R.id.header, pos == 0 ? View.VISIBLE : View.GONE);

        Bundle extras = new Bundle();
        extras.putInt("item", pos);
        // These extras merge into the widget's pending click intent: the row position, the
        // document id under "will.open.id", and the title.
        extras.putString("will.open.id", docId);
        extras.putString("title", title);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        views.setOnClickFillInIntent(R.id.newsLayout, fillInIntent);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    private final static ImageCache<String, Bitmap> imageCache = new ImageCache<String, Bitmap>();
    static final class ImageCache<K, V> {
        // access-ordered map holding at most 10 entries
        final Map<K, V> map = new LinkedHashMap<K, V>(10, 0.75f, true) {

            @Override
            protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > 10;
            }
        };


        public final V get(K key) {
            return map.get(key);
        }
    }

    private static Bitmap loadBitmap(String url) {
        Bitmap image = null;

        // A cached bitmap is returned without network access; a null bitmap stored under a URL
        // counts as a miss and is fetched again.
        if (imageCache.get(url) != null) {
            image = imageCache.get(url);
            return image;
        }

        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            // An IOException before decoding returns null without caching anything.
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            image = BitmapFactory.decodeStream(bis);
            imageCache.map.put(url, image);
            bis.close();
            is.close();
        } catch (IOException e) {
        }
        return image;
    }

}
