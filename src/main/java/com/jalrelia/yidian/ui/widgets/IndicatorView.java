/*
 * Draws a row of small rectangles, one per page, centered in the view, with the rectangle at
 * currentIndex in the selected color. Sizes are given in dp and scaled by screen density at
 * construction, and each setter triggers a redraw.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class IndicatorView extends View {
	int totalCount = 0;
	int currentIndex = 0;
	int selectedColor = Color.rgb(18, 154, 238);
	int unselectedColor = Color.argb(128, 255, 255, 255);
	int dotHeight = 3;
	int dotWidth = 7;
	float density = 2.0f;
	int dotSpacing = dotWidth;

	public IndicatorView(Context context) {
		super(context);
		initDimensions(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions(context);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions(context);
	}

	/**
	 * Converts the dp sizes to pixels: density 2 turns 7 and 3 into 14 and 6. It also makes the
	 * gap equal to one dot width.
	 */
	private void initDimensions(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		dotWidth = (int) (dotWidth * density);
		dotHeight = (int) (dotHeight * density);
		dotSpacing = dotWidth;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		invalidate();
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		invalidate();
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		if (totalCount > 0) {
			// An index past the end is pulled back to the last dot, so 5 with 3 dots becomes 2. A
			// negative index is left alone and selects no dot.
			if (currentIndex > 0 && currentIndex >= totalCount - 1)
				currentIndex = totalCount - 1;
			// Centers the row: a width of 200 with three 14 px dots and two 14 px gaps gives (200
			// - 42 - 28) / 2 = 65.
			int startLeft = (this.getMeasuredWidth() - totalCount * dotWidth - (totalCount - 1) * dotSpacing) / 2;
			float top = (getMeasuredHeight() - dotHeight) / 2.0f;
			float bottom = (getMeasuredHeight() + dotHeight) / 2.0f;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			for (int i = 0; i < totalCount; ++i) {
				if (i == currentIndex) {
					paint.setColor(selectedColor);
				} else
					paint.setColor(unselectedColor);
				canvas.drawRect(startLeft, top, startLeft + dotWidth, bottom, paint);
				// Two spacings equal one dot plus one gap, because initDimensions sets dotSpacing
				// to dotWidth.
				startLeft += dotSpacing + dotSpacing;
			}
		}
	}
}
