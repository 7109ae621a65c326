/*
 * Draws a TextView whose left compound drawable and text are centered together as one block, by
 * shifting the canvas right before the normal drawing runs.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterIconTextView extends TextView {
	public CenterIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CenterIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterIconTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] ds = getCompoundDrawables();
		if (ds != null) {
			Drawable d = ds[0];
			if (d != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = d.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// The shift is half the free width: width 300, text 100, icon 40 and padding 10
				// give a body of 150 and a shift of 75 px.
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
