/*
 * Serves Picasso requests whose URI points into the app's bundled assets, opening the file through
 * the AssetManager and reporting it as loaded from disk.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

final class AssetRequestHandler extends RequestHandler {
    // Length of "file:///android_asset/"
    private static final int assetPrefixLength = 22;

    private final AssetManager assets;

    public AssetRequestHandler(final Context context) {
        this.assets = context.getAssets();
    }

    @Override
    public final boolean canHandleRequest(final Request data) {
        final Uri uri = data.uri;
        // Accepts only file-scheme URIs whose first path segment is android_asset; the isEmpty
        // check keeps get(0) from failing on a bare file URI.
        return ("file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri
                .getPathSegments().get(0)));
    }

    @Override
    public final Result load(final Request data, final int networkPolicy) throws IOException {
        final String filePath = data.uri.toString().substring(assetPrefixLength);
        final InputStream is = assets.open(filePath);
        return new Result(is, Picasso.LoadedFrom.DISK);
    }
}
