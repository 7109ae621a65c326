/*
 * Draws download progress as a filled pie with a white percentage in the middle, or a placeholder
 * image while progress is zero or less. setProgress stores the value and its sweep angle, then
 * asks for a redraw. onDraw caps the number shown at 100, captures its bounds on the first pie
 * draw and reuses them.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public class OfflineProgressView extends ProgressBar {
	private final Paint paint = new Paint();
	private float startAngle = -90;
	private float sweepAngle = 0;
	private RectF arcBounds = null;
	DisplayMetrics displayMetrics = null;

	int progress = 0;
	private Bitmap placeholderBitmap;

	public OfflineProgressView(Context context) {
		this(context, null);
	}

	public OfflineProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public OfflineProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			sweepAngle = (float) attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android", "progress", 0)
					/ (float) attrs.getAttributeIntValue(
							"http://schemas.android.com/apk/res/android",
							"max", 0) * 360.0f + startAngle;

		}
		displayMetrics = HipuApplication.getInstance().displayMetrics;
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// This copy is kept apart from the ProgressBar value because onDraw reads and clamps it.
		this.progress = progress;
		sweepAngle = (float) progress / (float) getMax() * 360.0f;
		HipuApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (progress <= 0) {
			// The placeholder is decoded once and reused. It is drawn unscaled at the view's
			// origin with an identity matrix.
			if (placeholderBitmap == null) {
				placeholderBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.profile_default);
			}
			Matrix m = new Matrix();
			canvas.drawBitmap(placeholderBitmap, m, paint);
			return;
		}
		// Only the text is capped. sweepAngle still comes from getMax in setProgress.
		if (progress > 100) {
			progress = 100;
		}
		if (arcBounds == null) {
			Rect rect = new Rect();
			getDrawingRect(rect);
			arcBounds = new RectF(rect);
		}
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(247, 197, 90));
		// The radius comes from the width alone, so the circle fills a square view, centered at
		// (radius, radius).
		float radius = arcBounds.width() / 2;
		canvas.drawCircle(radius, radius, radius, paint);
		canvas.save();

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(radius);
		paint.setColor(Color.rgb(239, 82, 46));
		// With useCenter true the arc closes back to the center, which gives a pie rather than a
		// ring.
		canvas.drawArc(arcBounds, startAngle, sweepAngle, true, paint);

		canvas.translate(radius, radius);

		String text = String.format("%d%%", progress);

		// 白色字体
		paint.setColor(Color.rgb(255, 255, 255));
		float textSize = 12.0f * displayMetrics.scaledDensity;
		paint.setTextSize(textSize);
		float textColunm = measureTextWidth(text);
		// The baseline sits 3 scaled pixels above textSize/2 below center: scaledDensity 2 gives a
		// textSize of 24 and a baseline 6 px below center.
		canvas.drawText(String.format("%d%%", progress), -textColunm / 2,
				textSize / 2 - 3 * displayMetrics.scaledDensity, paint);

	}

	private float measureTextWidth(String text) {
		// Five slots fit the longest text, "100%", which has four characters. Only the first four
		// widths are summed and unused slots stay zero, so "7%" adds just two widths.
		float[] widths = new float[5];
		paint.getTextWidths(text, widths);
		float textWidth = 0;
		for (int j = 0; j < widths.length - 1; j++) {
			textWidth += widths[j];
		}
		return textWidth;
	}

}
