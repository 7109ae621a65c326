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
    public final boolean b(View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public final boolean a(CoordinatorLayout parent, View child, View dependency) {
        CoordinatorLayout.d lp = (CoordinatorLayout.d) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.a;
        float translation = behavior instanceof AppBarLayout.Behavior ?
                ((AppBarLayout.Behavior) behavior).b() : 0;
        float visibleHeight = Math.abs(translation);
        child.setTranslationY(visibleHeight);
        return true;
    }
}
