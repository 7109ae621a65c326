/*
 * CardView measured with the width spec in both directions, so the parent's height constraint is
 * ignored and height follows width.
 */
package com.galriren.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * CardView with a 1:1 aspect ratio
 */
public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a width spec of EXACTLY 300px the card measures 300 by 300, whatever
        // height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
