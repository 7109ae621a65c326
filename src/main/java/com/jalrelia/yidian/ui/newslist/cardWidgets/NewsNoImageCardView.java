/*
 * Card with no image: it uses the base binding unchanged. After binding it asks the list to reload
 * the document directly, since no image load will trigger onImageLoaded for it.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.jalrelia.yidian.ui.newslist.NewsListView;

import unnamed.CardItem;

public class NewsNoImageCardView extends NewsBaseCardView {
    private static final String TAG = NewsBigImageCardView.class.getSimpleName();

    public NewsNoImageCardView(Context context) {
        this(context, null);
    }

    public NewsNoImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public NewsNoImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void initViews() {
        super.initViews();
    }

    @Override
    public void setItemData(NewsListView listView, int listPosition, CardItem item, boolean isCompact, boolean isFirstItem, boolean showChannelTags, String listTag, int listIndex) {
        super.setItemData(listView, listPosition, item, isCompact, isFirstItem, showChannelTags, listTag, listIndex);
        // Stands in for the onImageLoaded notification that image cards get once their image is
        // ready.
        if (listView != null && this.newsItem != null) {
            listView.reloadWithSource(this.newsItem.docId);
        }
    }
}
