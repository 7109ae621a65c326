/*
 * Draws an on/off switch from an inflated layout: a circle that slides across the track, plus
 * paired on/off foreground and background views that cross-fade. A tap on the inner frame, or the
 * first scroll of a drag, goes through onClick. onClick flips the checked flag, slides the circle
 * with one of two prebuilt animators, fades the matching views and then notifies the
 * OnToggleListener. setState moves to a position at once without notifying; the constructor and
 * state restore both use it.
 */
package com.jalrelia.yidian.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalrelia.yidian.R;

public class SettingsToggle extends RelativeLayout implements View.OnClickListener {
	View toggleCircle;
	View onView; 
	View offView; 
	View onBackground; 
	View offBackground; 
	FrameLayout layout;
	/**
	 * Distance in pixels the circle travels between off (x = 0) and on (x = toggleTravel). It is
	 * the track width minus the circle diameter, so a 50px track with a 30px circle gives 20px.
	 */
	int toggleTravel = 0; 
	private ObjectAnimator slideOffAnimator;
	private ObjectAnimator slideOnAnimator;
	private GestureDetector gestureDetector;
	/**
	 * Set by animateSwap and cleared when a hide fade ends; onClick ignores taps while it is true.
	 */
	private Boolean animating = false;
	private Boolean checked = false;
	
	private OnToggleListener	toggleListener = null;
	
	final class ToggleGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Reset by onDown and set by the first onScroll, so each new gesture can toggle once.
         */
        private boolean toggledThisGesture = false;

        @Override
        public final boolean onDown(MotionEvent e) {
            toggledThisGesture = false;
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2,
                              float velocityX, float velocityY) {
            return false;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
        	return false;
        }
        
        /**
         * Only the first scroll callback of a gesture calls onClick, so one drag toggles at most
         * once.
         */
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	if (!toggledThisGesture) {
        		toggledThisGesture = true;
        		onClick(SettingsToggle.this);
        	}
        	return false;
        }
    }
	
	 /**
	  * Wraps the superclass state and the checked flag in one Bundle; onRestoreInstanceState reads
	  * both back under the same keys.
	  */
	 @Override
	public Parcelable onSaveInstanceState() {
		 Bundle bundle = new Bundle();
		 bundle.putParcelable("instanceState", super.onSaveInstanceState());
		 bundle.putBoolean("stateToSave", checked);
		 return bundle;
	}
	
	 @Override
	public void onRestoreInstanceState(Parcelable state) {
	// A state that is not a Bundle goes to the superclass unchanged, and the checked flag keeps
	// its current value.
	if (state instanceof Bundle) {
	    	Bundle bundle = (Bundle) state;
	        setState(bundle.getBoolean("stateToSave"));
	        state = bundle.getParcelable("instanceState");
	    }
	 super.onRestoreInstanceState(state);
	}
	
	/**
	 * Jumps straight to the given position: the circle's x is set directly and the fades run for 1
	 * ms, so the change looks instant. The toggle listener is not called, and in the layout editor
	 * nothing changes.
	 */
	public void setState(boolean state) {
		if (!isInEditMode()) {
			this.checked = state;
			if (this.checked) {
				this.toggleCircle.setX(this.toggleTravel);
				animateSwap(offBackground, onBackground, 1);
	        	animateSwap(offView, onView, 1);
	        } else {
	        	this.toggleCircle.setX(0);
	        	animateSwap(onBackground, offBackground, 1);
	        	animateSwap(onView, offView, 1);
	        }
		}
	}

	public SettingsToggle(Context context) {
		this(context, null);
	}
	
	public SettingsToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_toggle, this, true);
		
		this.offBackground = this.findViewById(R.id.background_oval_off);
		this.onBackground = this.findViewById(R.id.background_oval_on);
		
		this.toggleCircle = this.findViewById(R.id.toggleCircle);
		this.offView = this.findViewById(R.id.toggle_off_view);
		this.onView = this.findViewById(R.id.toggle_on_view);
		this.layout = (FrameLayout)findViewById(R.id.layout);
		// Only the inner frame gets this click listener; elsewhere, a drag reaches onClick only
		// through the gesture detector's scroll path.
		this.layout.setOnClickListener(this);
		
		// getDimensionPixelSize rounds the width while getDimensionPixelOffset truncates the
		// diameter.
		toggleTravel = getResources().getDimensionPixelSize(R.dimen.settings_toggle_width)
				- getResources().getDimensionPixelOffset(R.dimen.settings_toggle_circle_diameter);
		// Both animators are built once with endpoints fixed from toggleTravel. onClick reuses
		// them and checks isRunning on them to drop taps during a slide.
		this.slideOffAnimator = ObjectAnimator.ofFloat(toggleCircle, "x",	toggleTravel,0f).setDuration(250);
		this.slideOnAnimator = ObjectAnimator.ofFloat(toggleCircle, "x",0f,toggleTravel).setDuration(250);
		// Applies the starting unchecked state: circle at x = 0 with the off views shown.
		setState(this.checked);
		
		this.gestureDetector = new GestureDetector(context, new ToggleGestureListener());
	}
	
	/**
	 * Fades showView from 0 to 1 and hideView to 0 over duration ms, then sets hideView GONE. A
	 * view's animate() returns the same animator each time and that animator keeps its listener.
	 * Clearing the listener on showView stops an earlier hide listener from setting the newly
	 * shown view GONE.
	 */
	private void animateSwap(final View hideView, View showView, int duration) {
		this.animating = true;
		showView.setAlpha(0);
		showView.setVisibility(View.VISIBLE);
		showView.animate().alpha(1).setDuration(duration).setListener(null);
		hideView.animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				hideView.setVisibility(View.GONE);
				animating = false;
			}
		});	
	}
	
	@Override
	public void onClick(View v) {
		// Taps are dropped while either slide runs or a fade is still pending, so a quick second
		// tap cannot reverse the switch mid-animation.
		if (!this.slideOffAnimator.isRunning() && !this.slideOnAnimator.isRunning() && !this.animating) {
			if(this.checked) {
				this.checked = false;
				this.slideOffAnimator.start();
				animateSwap(onView, offView, 110);
        		animateSwap(onBackground, offBackground, 110);
        	} else {
        		this.checked = true;
        		this.slideOnAnimator.start();
				animateSwap(offView, onView, 110);
        		animateSwap(offBackground, onBackground, 110);
        	}
			// The listener gets the new state right after the animations start.
			if (this.toggleListener != null) {
				this.toggleListener.onToggle(this.checked);
			}
		}
	}
	
	/**
	 * This is an overload taking an OnToggleListener, not an override of View.setOnClickListener,
	 * so the inner frame's click listener stays this view.
	 */
	public void setOnClickListener(OnToggleListener l) {		
		this.toggleListener = l;
	}
	
	public static interface OnToggleListener {
		public void onToggle(boolean toggleState);
	}
	
	/**
	 * Feeds each touch to the gesture detector but never intercepts, so children still receive the
	 * events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		this.gestureDetector.onTouchEvent(ev);
		return false;
	}
}
