/*
 * Adds a small thumbnail beside the base news content. When the item has no image URL or
 * NetworkUtil says not to load images, the whole image frame is hidden and onImageLoaded is called
 * at once. Otherwise the thumbnail is loaded through loadImage, and base binding runs afterwards.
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

public class NewsSmallImageCardView extends NewsBaseCardView {
    View imageFrame = null;
    private YdNetworkImageView imageView = null;
    View titleFrame = null;

    @TargetApi(11)
    public NewsSmallImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsSmallImageCardView(Context context) {
        this(context, null);
    }

    public NewsSmallImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.imageView = (YdNetworkImageView) findViewById(R.id.news_image);
        this.imageFrame = findViewById(R.id.news_image_frame);
        this.titleFrame = findViewById(R.id.news_title_frame);
    }

    @Override
    protected final void bindContent() {
        HipuApplication.getInstance().getCardImageHeight();
        HipuApplication.getInstance().getCardImageWidth();
        if (TextUtils.isEmpty(this.newsItem.image) || !NetworkUtil.shouldLoadImages()) {
            // The whole frame is hidden rather than just the image view, so the title area can use
            // the freed space.
            this.imageFrame.setVisibility(View.GONE);
            onImageLoaded();
        } else {
            this.imageFrame.setVisibility(View.VISIBLE);
            loadImage(this.imageView, this.newsItem.image, 5);
        }
        // Base binding runs last, after the image frame's visibility is settled.
        super.bindContent();
    }
}
