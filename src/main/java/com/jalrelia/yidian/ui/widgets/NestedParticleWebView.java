package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical drags are shared with a nested-scrolling parent through the helper before and after the
 * WebView scrolls.
 */
public class NestedParticleWebView extends ParticleWebView implements NestedScrollingChild {
	private int lastY;
	private int scrollOffset;
	private final int[] parentOffset = new int[2];
	private final int[] consumed = new int[2];
	private NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);

	public NestedParticleWebView(Context context) {
		this(context, null);
	}

	public NestedParticleWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedParticleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Nested scrolling is on by default for every constructor.
		setNestedScrollingEnabled(true);
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		nestedHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return nestedHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return nestedHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		nestedHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return nestedHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean returnValue = false;

		final int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with no accumulated parent offset.
			scrollOffset = 0;
		}
		final int y = (int) ev.getY();
		// The event is shifted by the offset accumulated from parent movement, so the WebView sees
		// steady coordinates.
		ev.offsetLocation(0, scrollOffset);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				returnValue = super.onTouchEvent(ev);
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up.
				int deltaY = lastY - y;

				// save the old Y offset position.
				int oldScrollY = getScrollY();

				// Start a nested scrolling operation
				startNestedScroll(View.SCROLL_AXIS_VERTICAL);

				// See if the parent View wants to handle part of this scroll operation.
				if (dispatchNestedPreScroll(0, deltaY, consumed, parentOffset)) {
					// If the parent claimed some of this scroll event, adjust
					// accordingly and adjust the event too.
					deltaY -= consumed[1];
					// The parent moved this view, so the event is shifted back by the same amount.
					ev.offsetLocation(0, -parentOffset[1]);
					// Keep track of the offsets
					scrollOffset += parentOffset[1];
				}
				// Let the super class handle the event
				returnValue = super.onTouchEvent(ev);
				// lastY is kept in view-relative terms after the parent moved.
				lastY = y - parentOffset[1];

				if (deltaY < 0) {
					// Attempt to scroll the parent using any remaining
					// Y offset delta.
					int newScrollY = Math.max(0, oldScrollY + deltaY);
					// For example, oldScrollY 10 and deltaY -30 give newScrollY 0, dyConsumed -10
					// and dyUnconsumed -20.
					int dyConsumed = newScrollY - oldScrollY;
					int dyUnconsumed = deltaY - dyConsumed;
					// Only downward drags reach this point. The part the page could not scroll is
					// passed as dyUnconsumed.
					if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, parentOffset)) {
						// Adjust the event touch offsets by anything
						// that the parent consumed.
						ev.offsetLocation(0, parentOffset[1]);
						// Keep track of the offsets
						scrollOffset += parentOffset[1];
						lastY -= parentOffset[1];
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ending or cancelling the gesture ends the nested scroll.
				returnValue = super.onTouchEvent(ev);
				// stop any nested scrolling in progress
				stopNestedScroll();
				break;
			default:
				break;
		}

		return returnValue;
	}
}
