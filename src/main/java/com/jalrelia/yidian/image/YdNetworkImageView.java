package com.jalrelia.yidian.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import unnamed.CircleBitmapDrawable;
import unnamed.FileStorageUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestManager;
import unnamed.NetworkUtil;

/**
 * ImageView that shows the image at a url, fetched in the given size type through the app's
 * ImageLoader (memory cache, then the request queue with its disk cache, then the network).
 * While loading, with no url, or on error it shows the default image, if one is set.
 */
public class YdNetworkImageView extends ImageView {

    /**
     * Told when a bitmap from setImageUrl has been shown.
     */
    public interface Delegate {
        void onImageLoaded();
    }

    private int defaultImageResId;
    private boolean circle;
    /** Loads even when the image setting turns images off (0). */
    private boolean alwaysVisible;
    private Delegate delegate;
    private ImageLoader.ImageContainer container;

    public YdNetworkImageView(Context context) {
        super(context);
    }

    public YdNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YdNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the image at url in size type sizeType; forMedia passes url on unchanged (see
     * ImageRequestManager.getImageUrl). A request still pending for this view is released first.
     */
    public void setImageUrl(String url, int sizeType, boolean forMedia) {
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        if (TextUtils.isEmpty(url)
                || (!alwaysVisible && !NetworkUtil.shouldLoadImages())) {
            showDefaultImage();
            return;
        }
        ImageLoader loader = ImageRequestManager.getInstance().imageLoader;
        // The same key ImageLoader.get caches and batches under.
        String cacheKey = FileStorageUtil.suffixFileName(url, sizeType);
        Bitmap cached = loader.imageCache.getBitmap(cacheKey);
        if (cached != null) {
            showBitmap(cached);
            return;
        }
        showDefaultImage();
        loader.get(url, sizeType, forMedia);
        ImageLoader.ResponseBatch batch = loader.pendingRequests.get(cacheKey);
        if (batch != null) {
            container = loader.new ImageContainer(null, url, cacheKey, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response == container) {
                        container = null;
                    }
                    if (response.bitmap != null) {
                        showBitmap(response.bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    container = null;
                    showDefaultImage();
                }
            });
            batch.containers.add(container);
        }
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        if (circle) {
            setImageDrawable(new CircleBitmapDrawable(bitmap));
        } else {
            setImageBitmap(bitmap);
        }
        if (delegate != null) {
            delegate.onImageLoaded();
        }
    }
}
