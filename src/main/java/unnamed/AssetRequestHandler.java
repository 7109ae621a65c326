package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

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
    public final boolean canHandleRequest(final ImageRequest data) {
        final Uri uri = data.uri;
        // Accepts file URIs whose first path segment is android_asset.
        return ("file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri
                .getPathSegments().get(0)));
    }

    @Override
    public final Result loadStream(final ImageRequest data) throws IOException {
        final String filePath = data.uri.toString().substring(assetPrefixLength);
        final InputStream is = assets.open(filePath);
        return new Result(is, ImageLoader2.LoadedFrom.DISK);
    }
}
