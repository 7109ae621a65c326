/*
 * A ViewPager whose swiping stays off until setPagingEnabled(true). While it is off, both touch
 * hooks return false without calling the ViewPager versions, so swipes neither turn pages nor are
 * taken from child views.
 */
package com.jalrelia.yidian.ui.content;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalriRenViewPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean pagingEnabled = false;

    public GalriRenViewPager(Context context) {
        super(context);
    }

    public GalriRenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
