/*
 * Shows a picture entry as a single full-width image. The image's aspect ratio comes from the
 * item's imageSize when present. Its own setItemData and bindContent do not call the base
 * versions, so no title, summary, tags or countdown are bound.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import unnamed.CardItem;
import unnamed.PictureItem;

public class NewsBeautyCardView extends NewsBaseCardView {
    private static final String TAG = NewsBigImageCardView.class.getSimpleName();
    /**
     * The bound PictureItem; the base newsItem field stays unset for this card.
     */
    private PictureItem beautyItem;
    private YdNetworkImageView largeImageView = null;
    private View panelView = null, titleFrame = null;

    @TargetApi(11)
    public NewsBeautyCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsBeautyCardView(Context context) {
        this(context, null);
    }

    public NewsBeautyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.largeImageView = (YdNetworkImageView) findViewById(R.id.large_news_image);
        this.titleFrame = findViewById(R.id.news_title);
        this.panelView = findViewById(R.id.news_panel);
    }

    @Override
    public void setItemData(NewsListView listView, int listPosition, CardItem item, boolean isCompact, boolean isFirstItem, boolean showChannelTags, String listTag, int listIndex) {
        this.itemData = item;
        // Stores only the list, position, compactness and item before binding. The channel name,
        // tag settings and countdown handling of the base setItemData are not applied.
        this.beautyItem = (PictureItem) this.itemData.data;
        this.listView = listView;
        this.listPosition = listPosition;
        this.isCompact = isCompact;
        initViews();
        bindContent();
    }

    @Override
    protected final void bindContent() {
        int cardHeight = HipuApplication.getInstance().getBigCardHeight();
        int cardWidth = HipuApplication.getInstance().getBigCardWidth();
        int width;
        // Without an imageSize, width equals the card width and the height computed below equals
        // the big-card height.
        if (this.beautyItem.imageSize != null) {
            width = this.beautyItem.imageSize.width;
            cardHeight = this.beautyItem.imageSize.height;
        } else {
            width = cardWidth;
        }
        // Keep the image's aspect ratio at full card width, capped at the content height.
        int h = Math.min((int) (((float) cardHeight) / width * cardWidth), HipuApplication.getInstance().contentHeight);
        setViewSize(this.largeImageView, cardWidth, h);
        this.largeImageView.setVisibility(View.VISIBLE);
        // The download is requested at the displayed size multiplied by imageScale. For example,
        // 720x480 at scale 0.5 requests 360x240.
        int scaledHeight = (int) (h * HipuApplication.getInstance().imageScale);
        int scaledWidth = (int) (cardWidth * HipuApplication.getInstance().imageScale);
        loadCroppedImage(this.largeImageView, this.beautyItem.image, scaledWidth, scaledHeight);
        // The title and panel are hidden, so the card shows only the image.
        this.titleFrame.setVisibility(View.GONE);
        this.panelView.setVisibility(View.GONE);
    }
}
