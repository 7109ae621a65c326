/*
 * CoordinatorLayout behavior that moves a footer opposite to an AppBarLayout: as the app bar
 * scrolls up, the footer slides down by the same distance.
 */
package com.jalrelia.yidian.ui.content;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FooterBehavior extends CoordinatorLayout.Behavior<View> {
    public FooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The app bar behavior's offset is 0 when the bar is fully shown and negative as it
        // scrolls away. Its absolute value becomes the footer's downward shift, so an offset of
        // -120 px moves the footer 120 px down; any other behavior gives 0. Returning true tells
        // CoordinatorLayout the child changed.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        float translation = behavior instanceof AppBarLayout.Behavior ?
                ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset() : 0;
        float visibleHeight = Math.abs(translation);
        child.setTranslationY(visibleHeight);
        return true;
    }
}
