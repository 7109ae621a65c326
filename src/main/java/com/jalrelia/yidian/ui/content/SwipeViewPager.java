/*
 * Applies the same swipe and double-tap classification to a ViewPager and also remembers which
 * page was current when each gesture began. onInterceptTouchEvent fills a shared VelocityTracker,
 * records the down point and page, and marks a swipe once horizontal travel beats vertical travel
 * by more than the touch slop. On up or cancel, onTouchEvent reads and recycles the tracker, then
 * classifies the gesture by fling velocity or by displacement and duration. A rightward slow swipe
 * counts only when the gesture started on page 0. Exceptions from ViewPager's own touch handling
 * are caught in both callbacks.
 */
package com.jalrelia.yidian.ui.content;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.jalrelia.yidian.HipuApplication;

public class SwipeViewPager extends ViewPager {
	public static final String TAG = SwipeViewPager.class.getSimpleName();

	protected int swipeState = 0; // 1 started, 0 stopped
	protected static final int DEFAULT_START_VELOCITY = 1000;
	/**
	 * Pixels per second; the tracker's velocity is computed over a 1000 ms unit.
	 */
	int minFlingVelocity = DEFAULT_START_VELOCITY;
	protected int pointerId = -1;
	protected float downX, downY;
	protected int flingVelocityX;
	/**
	 * Replaced by 80 times the scaled density in updateSwipeConfig, e.g. 240 at density 3.
	 */
	int swipeThreshold = 80;
	protected int touchSlop = 20;
	/**
	 * Written on ACTION_DOWN by both callbacks; the rightward displacement test requires it to be
	 * 0.
	 */
	protected int startItem = -1; // item shown when the gesture started

	/**
	 * Wall-clock ms of the last intercepted down, compared with the next down to detect a double
	 * tap.
	 */
	long lastTapTime = 0;

	boolean isDoubleTap = false;
	float density = 2;
	/**
	 * Displacements in pixels, intervals in milliseconds; SWIPE_DISPLACEMENT is used raw in the
	 * fling test.
	 */
	static final float DOUBLE_TAP_DISPLACEMENT = 80.0f;
	static final long DOUBLE_TAP_INTERNAL = 500;
	static final long DOUBLE_TAP_TOLERANCE = 100;
	static final float SWIPE_DISPLACEMENT = 80.0f;
	static final long SWIPE_INTERNAL = 500;
	int minSwipeDistance = 50;

	/**
	 * Must be true together with isDoubleTap for the quick second-tap check on release.
	 */
	boolean tapPending = false;

	float currentX = 0.0f, currentY = 0.0f;
	long eventTime = 0;

	OnSwipeOutListener outListener = null;

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		outListener = listener;
	}

	public interface OnSwipeOutListener {}

	/**
	 * Both constructors dereference HipuApplication's instance, so it must exist before this pager
	 * is created.
	 */
	public SwipeViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		updateSwipeConfig();
	}

	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		updateSwipeConfig();
	}

	private void updateSwipeConfig() {
		HipuApplication app = HipuApplication.getInstance();
		density = app.displayMetrics.scaledDensity;
		swipeThreshold = (int) (SWIPE_DISPLACEMENT * density);
		HipuApplication.getInstance();
		HipuApplication.isDebugBuild();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		// If ViewPager's handling throws, the event is reported unhandled and no classification
		// runs.
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.getMessage();
			return false;
		}
		if (isClickable()) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Captures the page before the drag can change it.
				startItem = getCurrentItem();
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				result = false;
				currentX = event.getX();
				currentY = event.getY();

				eventTime = event.getEventTime();
				swipeState = 0;

				// Velocities come in pixels per second; the tracker is then recycled so the next
				// intercepted gesture obtains a fresh one.
				final VelocityTracker velocityTracker = this.velocityTracker;
				int xVelocity = 0;
				int yVelocity = 0;
				// The tracker is only obtained while intercepting is enabled
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					xVelocity = (int) velocityTracker.getXVelocity();
					yVelocity = (int) velocityTracker.getYVelocity();
				}
				flingVelocityX = xVelocity;
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}

				float dx = Math.abs(currentX - downX);
				float dy = Math.abs(currentY - downY);

				// If the duration is short, and displacement is big enough, we
				// consider it is a swipe motion
				if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
					if (flingVelocityX > minFlingVelocity
							&& currentX + minSwipeDistance < downX
							&& dx > dy * 1.5 && dx > SWIPE_DISPLACEMENT) {
						result = true;
						break;
					} else if (flingVelocityX < -minFlingVelocity
							&& currentX > downX + minSwipeDistance
							&& dx > dy * 1.5 && dx > SWIPE_DISPLACEMENT) {
						if (outListener != null) {
							getCurrentItem();
							getAdapter().getCount();
						}

						result = true;
						break;
					}
				}

				float displX = Math.abs(downX - currentX);
				float displY = Math.abs(downY - currentY);

				// Gestures whose Y travel is over 1.2 times their X travel are rejected, e.g.
				// displX 50, displY 70.
				if (displY > 1.2 * displX) {
					result = false;
					break;
				}

				// Measured from the event's own down time, not from lastTapTime.
				long duration = eventTime - event.getDownTime();

				// Rightward slow swipes count only when started on the first page. A move from x
				// 100 to 300 with a Y change of 50 in 300 ms at density 2 passes when startItem is
				// 0, but not when it is 2.
				if (downX < currentX) {
					if (duration < DOUBLE_TAP_INTERNAL
							&& displX > swipeThreshold
							&& displX > displY * 1.2 && startItem == 0) {
						result = true;
					}
				} else {
					// Leftward slow swipes are accepted from any page when under 500 ms, past
					// swipeThreshold and mostly horizontal.
					if (duration < SWIPE_INTERNAL && displX > swipeThreshold
							&& displX > displY * 1.2) {
						if (outListener != null) {
							getCurrentItem();
							getAdapter().getCount();
						}
						result = true;
					}
				}

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (swipeState == 1) {
					result = true; // Consume the event
				}
				break;
			}

			}
		}
		// A clickable pager reports every event handled regardless of the classification.
		return result || isClickable();

	}

	/**
	 * Obtained in onInterceptTouchEvent, recycled in onTouchEvent on up or cancel.
	 */
	protected VelocityTracker velocityTracker;

	/**
	 * When false, onInterceptTouchEvent returns false before recording anything.
	 */
	boolean swipeEnabled = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;

		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.getMessage();
			return false;
		}
		// Disabled or non-clickable pagers never intercept.
		if (!isEnabled() || !isClickable() || !swipeEnabled)
			return false;
		int action = event.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// After a swipe starts, every later event is intercepted once it has been added to the
		// tracker.
		if (swipeState == 1) {
			return true; // Consume the event
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			startItem = getCurrentItem();
			pointerId = event.getPointerId(0);
			float x = event.getX();
			float y = event.getY();
			downX = x;
			downY = y;
			// Evaluate for double tap
			long currentTime = System.currentTimeMillis();
			// Downs less than 500 ms apart mark a double tap; each down becomes the new reference
			// time.
			if (Math.abs(currentTime - lastTapTime) < DOUBLE_TAP_INTERNAL) {
				isDoubleTap = true;
			} else {
				isDoubleTap = false;
			}
			lastTapTime = currentTime;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A second tap released within 100 ms and moving under 80 pixels in total is
			// intercepted, skipping the swipeState reset.
			if (isDoubleTap && tapPending) {
				isDoubleTap = false;
				long duration = System.currentTimeMillis() - lastTapTime;

				float dx = Math.abs(event.getX() - downX);
				float dy = Math.abs(event.getY() - downY);
				if (duration < DOUBLE_TAP_TOLERANCE
						&& (dx + dy < DOUBLE_TAP_DISPLACEMENT)) {

					if (outListener != null) {
						getCurrentItem();
					}
					return true;
				}
			}
			swipeState = 0;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// A negative index means the tracked pointer is gone, so the move is ignored.
			final int pointerIndex = event.findPointerIndex(pointerId);
			if (pointerIndex >= 0) {
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				final float dx = Math.abs(downX - x);
				final float dy = Math.abs(downY - y);
				// Truncated distances are compared; dx 40.7 and dy 10.2 give 30, starting a swipe
				// when the slop is 16.
				if (((int) dx - (int) dy) > touchSlop) {
					swipeState = 1;
				}
			}
			break;
		}

		}
		// True only once a swipe has started and ViewPager's touch handling returned true.
		return (swipeState != 0 && result);
	}

}
