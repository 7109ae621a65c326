/*
 * Renders a ProgressBar as a ring: a faint full circle with a blue arc on top whose length follows
 * progress. The sweep angle is set from XML attributes in the constructor and again by
 * setProgress. onDraw computes the ring's size from the view's height on the first draw and reuses
 * it after that.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.jalrelia.yidian.HipuApplication;

public class CircleProgress extends ProgressBar {
	private final Paint paint = new Paint();
	int strokeWidth = 10;
	private float startAngle = -90;
	private float sweepAngle = 0;
	private float diameter = 0;
	private RectF arcBounds = null;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Reads android:progress and android:max straight from the XML and falls back to
			// getMax() for max; for example, 30 of 120 gives a 90 degree sweep.
			sweepAngle = (float) attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0) / (float) attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android", "max", getMax()) * 360.0f;
		}
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		sweepAngle = (float) progress / (float) getMax() * 360.0f;
		// The redraw is handed to HipuApplication.runOnMainThread instead of calling invalidate
		// directly.
		HipuApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (arcBounds == null) {
			diameter = getHeight() - getPaddingTop() - getPaddingBottom();
			// The bounds are inset by half the stroke so the 10 px stroke stays inside the view. A
			// height of 100 with 10 px top and bottom padding gives a diameter of 80 and bounds
			// from 5 to 75.
			arcBounds = new RectF(
					strokeWidth / 2,
					strokeWidth / 2,
					diameter - strokeWidth / 2,
					diameter - strokeWidth / 2
					);
		}
		canvas.translate(getPaddingLeft(), getPaddingTop());
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		paint.setColor(0x60000000);
		canvas.drawCircle(diameter / 2, diameter / 2, (diameter - strokeWidth) / 2, paint);

		paint.setColor(Color.rgb(49, 122, 212));
		// Angles run clockwise from three o'clock, so the default start of -90 begins the arc at
		// the top. With useCenter false only the stroke arc is drawn.
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

	}

}
