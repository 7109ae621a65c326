/*
 * News card with three thumbnails. initViews sizes all three image views to the app's card image
 * size. Only on Wi-Fi and with at least three image URLs does it load the first three URLs and
 * show the divider; otherwise the divider is hidden and no image is requested.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;

import unnamed.NetworkUtil;

public class MultiImageNewsCardView extends NewsBaseCardView {
    private YdNetworkImageView imageView1;
    private YdNetworkImageView imageView2;
    private YdNetworkImageView imageView3;

    View divider;

    public MultiImageNewsCardView(Context context) {
        this(context, null);
    }

    public MultiImageNewsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MultiImageNewsCardView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }



    /**
     * newsItem is dereferenced here, so it must be set before this runs.
     */
    @Override
    public final void initViews() {
        super.initViews();
        HipuApplication hipu = HipuApplication.getInstance();
        int height = hipu.getCardImageHeight();
        int width = hipu.getCardImageWidth();
        imageView1 = (YdNetworkImageView) findViewById(R.id.news_img1);
        imageView2 = (YdNetworkImageView) findViewById(R.id.news_img2);
        imageView3 = (YdNetworkImageView) findViewById(R.id.news_img3);
        divider = findViewById(R.id.imgLine);

        // Sizing happens on every network, so the card keeps the same height whether or not images
        // load.
        setViewSize(imageView1, width, height);
        setViewSize(imageView2, width, height);
        setViewSize(imageView3, width, height);

        // URLs beyond the third are ignored. With fewer than three URLs, the card shows no images
        // at all.
        if (NetworkUtil.isWifi() && newsItem.imageUrls != null && newsItem.imageUrls.size() >= 3) {
            divider.setVisibility(View.VISIBLE);
            loadImage(imageView1, newsItem.imageUrls.get(0), 5);
            loadImage(imageView2, newsItem.imageUrls.get(1), 5);
            loadImage(imageView3, newsItem.imageUrls.get(2), 5);
        } else {
            divider.setVisibility(View.GONE);
        }
    }
}
