/*
 * Vertical LinearLayout that watches touches on their way to its children. It takes over a gesture
 * once the sideways movement exceeds the vertical movement by more than the touch slop.
 * onInterceptTouchEvent records the down point, feeds the velocity tracker and marks the swipe.
 * onTouchEvent then judges the release by horizontal speed, or by distance and time. It calls
 * SwipeListener.onSwipe for rightward swipes and consumes leftward ones without a callback. A band
 * of content between ignoreStart and ignoreEnd is excluded from both paths.
 */
package com.jalrelia.yidian.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalrelia.yidian.R;

public class SwipableVerticalLinearLayout extends LinearLayout {
	/** swipe state */
	protected int swipeState = 0;

	/** pointer id of the initial down event */
	protected int pointerId = -1;

	/** drag velocity as x pixels per second */
	protected int velocityX;

	/** Velocity tracker for touch events. */
	protected VelocityTracker velocityTracker;

	/**
	 * the number of pixels the horizontal movement has to exceed the vertical
	 * movement before a swipe is detected
	 */
	protected int touchSlop = 20;

	/** x touch co-ordinate on the initial down event */
	protected float downX;

	/** y touch co-ordinate on the initial down event */
	protected float downY;
	
	/**
	 * Vertical band in the first child's scrolled content coordinates whose touches are left
	 * alone; the check is active only while ignoreEnd > 0.
	 */
	protected int ignoreStart = 0;
	protected int ignoreEnd = 0;

	/**
	 * Wall-clock time of the previous down; two downs less than 500 ms apart set doubleTap.
	 */
	long lastTapTime = 0;
	boolean doubleTap = false;
	
	/**
	 * Release point and time, written in onTouchEvent for its swipe tests.
	 */
	float upX = 0, upY = 0;
	
	long upTime = 0;
	
    private static final String TAG = SwipableVerticalLinearLayout.class.getSimpleName();

    public SwipableVerticalLinearLayout(final Context context, final AttributeSet attrs) {
	        super(context, attrs);

	        final ViewConfiguration config = ViewConfiguration.get(getContext());
	        // Replaces the default of 20 with the device's scaled touch slop.
	        touchSlop = config.getScaledTouchSlop();
	        
	        readAttributes(context, attrs);
	}

	public SwipableVerticalLinearLayout(Context context) {
	        super(context);

	        final ViewConfiguration config = ViewConfiguration.get(getContext());
	        touchSlop = config.getScaledTouchSlop();
		}

    @TargetApi(11)
	public SwipableVerticalLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
	        super(context, attrs, defStyle);

	        final ViewConfiguration config = ViewConfiguration.get(getContext());
	        touchSlop = config.getScaledTouchSlop();
	        readAttributes(context, attrs);
	}
    
    private SwipeListener swipingListener = null;
    public void setOnSwipingListener(final SwipeListener l) {
        swipingListener = l;
    }

    public interface SwipeListener {
    	public void onSwipe();
    }
    
    /**
     * Reads the band from attribute indexes 1 and 2, defaulting to 0. The default leaves the band
     * off, since the checks need ignoreEnd > 0.
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
	    	// declare the styleable to use and get the attributes
	        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.yidian_attr);

	        // get the start and end ignore area, in pixel
	        ignoreStart = a.getDimensionPixelSize(1, 0);
	        ignoreEnd = a.getDimensionPixelSize(2, 0);

	        a.recycle();
    }

    
    private boolean enabled = true;
    @Override
    public void setEnabled(boolean enabled) {
	    	// Only the local flag is set; it stops interception at the top of
	    	// onInterceptTouchEvent. The superclass enabled state is left as it is and is still
	    	// tested there through isEnabled().
	    	this.enabled  = enabled;
    }
    
    /**
     * Replaces the band read from attributes; an end of 0 turns the check off.
     */
    public void setIgnoreArea(int start, int end) {
    	ignoreStart = start;
    	ignoreEnd = end;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result  = false;
		// Example: band 0 to 200 with the child scrolled by 50 and a touch at y 100 gives 150,
		// which is inside, so the event is not handled. The bounds are strict, so 0 and 200
		// themselves fall outside the band.
		if (ignoreEnd > 0) {
			// test if the touch event is within the ignore area
	        final View childView = getChildAt(0);
	        final int y = (childView != null ? childView.getScrollY() : 0) + (int)event.getY();
	        if (y < ignoreEnd && y > ignoreStart) {
	            return result;
	        }
		}
		
		// The superclass handles the event first, so normal click handling still runs; the tests
		// below only change the return value.
		result = super.onTouchEvent(event);
		
		if (!isClickable()) {
			return result;
		}
		
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            upX = event.getX();
            upY = event.getY();
            
            upTime = event.getEventTime();
            
            swipeState = 0;
            
	            // The tracker holds only movements that onInterceptTouchEvent added before it took
	            // the gesture. If none was obtained, a fresh empty one is used, and it is always
	            // recycled afterwards.
	            if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.computeCurrentVelocity(1000);

			velocityX = (int) velocityTracker.getXVelocity();

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// A release more than 120px sideways from the down point is judged by speed first.
			// Above 500 px/s calls onSwipe; below -500 px/s is consumed with no callback. Example:
			// down at x 100, up at x 300 with velocity 800 gives onSwipe.
			int offsetX = 120;
			if (Math.abs(upX - downX) > offsetX) {
				if (velocityX > 500) {
		            if (swipingListener != null) {
		            		swipingListener.onSwipe();
		            }
					result = true;
					break;
				} else if (velocityX < -500) {
					result = true;
					break;
				}
			}
			
			float dX = Math.abs(downX - upX);
			float dY = Math.abs(downY - upY);
			
			// Moves that are mostly vertical, or that drift more than 180px vertically, are not
			// treated as swipes.
			if (dY > dX || dY > 180) {
				result = false;
				break;
			}
			
			// Otherwise a release within 500 ms of the down that moved more than 180px sideways
			// counts. For example, 100 to 300 in 300 ms calls onSwipe, while the same move
			// leftward is consumed without it.
			long dT = upTime - event.getDownTime();
			
			if (downX < upX) {
				if (dT < 500 && dX > 180) {
					 if (swipingListener != null) {
		            		swipingListener.onSwipe();
		            }
					result = true;
					break;
				} 
			} else {
				if (dT < 500 && dX > 180) {
					result = true;
					break;
				}
			}
            
			result = false;
			break;
        case MotionEvent.ACTION_MOVE:
            // test if we're already in a swipe state
            if (swipeState == 1) {
                result = true;
            }
            break;
        default:
            break;
		}
		
		return result || isClickable();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		
		if (!enabled) {
			return intercepted;
		}
		
		if (ignoreEnd > 0) {
			// test if the touch event is within the ignore area
	        final View childView = getChildAt(0);
	        final int y = (childView != null ? childView.getScrollY() : 0) + (int)ev.getY();
	        if (y < ignoreEnd && y > ignoreStart) {
	            return intercepted;
	        }
		}
		
		// Calls the superclass onTouchEvent, so this layout's own press handling sees events on
		// the way down. Its result decides below whether a newly detected swipe is intercepted.
		final boolean handled = super.onTouchEvent(ev);
		
		if (!isEnabled() || !isClickable()) {
            return intercepted;
        }
		
		final int action = ev.getAction();

        final int pointIndex;
        
        if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
        // Once the gesture is intercepted, later events go to onTouchEvent instead of here and are
        // not added to the tracker.
        velocityTracker.addMovement(ev);
        
        // keep intercepting while a swipe is in progress
        if (swipeState == 1) {
        	return true;
        }
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // store the current pointer ID in case there is a second press
            pointerId = ev.getPointerId(0);
            final float x = ev.getX();
            final float y = ev.getY();
            downX = x;
            downY = y;
            
            long curTime = System.currentTimeMillis();
            
            // Wall-clock time is used here rather than the event time; 500 ms is the double-tap
            // window.
            if (curTime - lastTapTime < 500) {
            		doubleTap = true;
            } else {
            		doubleTap = false;
            }
            
            lastTapTime = curTime;
            
            break;
        case MotionEvent.ACTION_MOVE:
            // Follows the first finger by its saved id and skips the move if that pointer is no
            // longer present.
            pointIndex = ev.findPointerIndex(pointerId);

            if (pointIndex < 0) {
                break;
            }

            // test if a horizontal swipe is happening by comparing the x and y
            // distance from the down touch event
            final float currentX = ev.getX(pointIndex);
            final float currentY = ev.getY(pointIndex);
            final int xDiff = (int)Math.abs(downX - currentX);
            final int yDiff = (int)Math.abs(downY - currentY);

            // Example: with a touch slop of 16, moving 40px sideways and 10px down gives 30 > 16
            // and marks a swipe.
            if (xDiff - yDiff > touchSlop) {
                // mark we're swiping
                swipeState = 1;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (doubleTap) {
            		doubleTap = false;
            		// On release after a double tap, the layout intercepts when the signed x and y
            		// offsets from the down sum to under 80px and the release comes within 100 ms
            		// of that second down. This happens only when a swipe listener is set; onSwipe
            		// itself is not called here.
            		if ((ev.getX() - downX + (ev.getY() - downY) < 80) && System.currentTimeMillis() - lastTapTime < 100) {
            			if (swipingListener != null) {
            				intercepted = true;
    	            		return intercepted;
    	            }
            		}
            }
        		
            
            // reset swipe state
            swipeState = 0;
            break;
		}
        
        // A swipe marked on this move is intercepted only if the superclass handled the event.
        // From the next event on, the swipeState check above intercepts at once.
        if (swipeState != 0 && handled) {
        		intercepted = true;
        }
        
		return intercepted;
	}
}
