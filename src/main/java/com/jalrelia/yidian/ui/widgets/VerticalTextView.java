/*
 * Draws a TextView's text as one column, one character per row, each centred horizontally. On its
 * first call, onMeasure builds the paint from the current text colour and size. It then sizes the
 * view as one text size wide and one slot per character tall. draw paints the background and then
 * each character itself, without calling the superclass, so normal TextView rendering is replaced.
 */
package com.jalrelia.yidian.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class VerticalTextView extends TextView {
	
	private final String tag="VerticalTextview";
	
	private float density = 1f;
	private float extraSpace = 2;
	
	private Paint paint;
	
	private float charSpacing = 2;
	
	/**
	 * Guards the one-time paint setup in onMeasure; draw uses paint, which is created only there,
	 * so a measure must come first.
	 */
	boolean initialized = false;

	@TargetApi(21)
	public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalTextView(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!initialized) {
			initialized = true;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(this.getCurrentTextColor());
			density = getResources().getDisplayMetrics().density;
			paint.setTextSize(this.getTextSize());
			extraSpace = 0;
			// Spacing is an eighth of the text size, e.g. 4px for 32px text, and extraSpace is
			// zeroed so only this spacing separates characters.
			charSpacing = this.getTextSize()/8;
		}
		
		final int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
		final int verticalPadding = getPaddingTop() + getPaddingBottom();
		final float textSize = this.getTextSize();
		
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		
		int width = 0;
		// Unless the width is exact, it is the padding plus one text size, capped by the AT_MOST
		// limit; 8px padding on each side with 32px text gives 48px.
		if (widthMode == View.MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = widthSize;
        } else {
            //Measure the text
            width = (int) (horizontalPadding + textSize);
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }
		
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		int height = 0;
		if (heightMode == View.MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            height = heightSize;
        } else {
            //Measure the text
        	CharSequence text = this.getText();
        	if (text != null) {
        		// Each character takes extraSpace + charSpacing + textSize. Five characters of
        		// 32px text with 4px spacing and 10px vertical padding give 10 + 5 × 36 = 190px.
        		height = (int) (verticalPadding + (text.length())*(extraSpace + charSpacing + textSize));
        	} else {
        		height = 0;
        	}
        	 
            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(heightSize, height);
            }
        }
		
		setMeasuredDimension(width, height);
	}
		
	@Override
	public void draw(Canvas canvas) {
		CharSequence text = this.getText();
		Rect bounds = new Rect(0, 0, getWidth(), getHeight());
		Drawable drawable = getBackground();
		// When a background drawable is set, it is drawn here over the full view bounds.
		if (drawable != null) {
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		}
		if (text != null) {
			String s = text.toString();
			int leftPadding = this.getPaddingLeft();
			int topPadding = this.getPaddingTop();
			// The first baseline sits one text size below the top padding and moves down one slot
			// per character, matching the height from onMeasure.
			float y = topPadding + this.getTextSize();
			float[] widths = new float[text.length()];
			// Per-character widths let each glyph be centred: x is half the view width minus half
			// that glyph's width.
			paint.getTextWidths(text, 0, text.length(), widths);
			for (int i = 0; i < text.length(); i++) {
				canvas.drawText(String.valueOf(text.charAt(i)), (((float)this.getWidth())/2) - widths[i]/2, y, paint);
				y += (extraSpace + charSpacing + this.getTextSize());
			}
		}
	}

}
