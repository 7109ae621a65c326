/*
 * Adds a large image sized to the application's big-card dimensions above the base news content.
 * When there is no image URL or NetworkUtil says not to load images, the image is hidden and
 * onImageLoaded is called straight away so the list is still notified. The base binding runs last.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;

import unnamed.NetworkUtil;

public class NewsBigImageCardView extends NewsBaseCardView {
    private static final String TAG = NewsBigImageCardView.class.getSimpleName();
    private YdNetworkImageView largeImageView = null;

    @TargetApi(11)
    public NewsBigImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsBigImageCardView(Context context) {
        this(context, null);
    }

    public NewsBigImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.largeImageView = (YdNetworkImageView) findViewById(R.id.large_news_image);
    }

    @Override
    protected final void bindContent() {
        int cardHeight = HipuApplication.getInstance().getBigCardHeight();
        int cardWidth = HipuApplication.getInstance().getBigCardWidth();
        // The view is sized before any load so the card's height is fixed whether or not an image
        // arrives.
        setViewSize(this.largeImageView, cardWidth, cardHeight);
        if (TextUtils.isEmpty(this.newsItem.image) || !NetworkUtil.shouldLoadImages()) {
            this.largeImageView.setVisibility(View.GONE);
            onImageLoaded();
        } else {
            this.largeImageView.setVisibility(View.VISIBLE);
            loadImage(this.largeImageView, this.newsItem.image, 1);
        }
        // Called after the image setup so the base class fills in the text, counts, timer and tags
        // for the same item.
        super.bindContent();
    }
}
