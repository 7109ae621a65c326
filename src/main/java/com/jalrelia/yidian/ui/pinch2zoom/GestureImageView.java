package com.jalrelia.yidian.ui.pinch2zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.concurrent.Semaphore;

import unnamed.AnimationThread;
import unnamed.FrameStepper;

/**
 * An ImageView that fits its image to the view and lets the user zoom it: pinch to zoom, drag to
 * pan a zoomed image, double tap to zoom in or back out (animated on an AnimationThread), single
 * tap to click. Until an image is set, the placeholder bitmap is drawn in the middle.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final long ZOOM_ANIMATION_MS = 200;

	/** Released after every drawn frame; the animation thread waits on it between frames. */
	public final Semaphore frameSemaphore = new Semaphore(0);

	private final Matrix drawMatrix = new Matrix();
	private float zoom = 1f;
	private float panX, panY;
	private Bitmap placeHolder;
	private AnimationThread animationThread;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(zoom * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				animateZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom <= 1f) {
					return false;
				}
				panX -= dx;
				panY -= dy;
				updateMatrix();
				return true;
			}
		});
	}

	public void setPlaceHolderImage(Bitmap placeHolder) {
		this.placeHolder = placeHolder;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoom = 1f;
		panX = 0;
		panY = 0;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null && placeHolder != null) {
			canvas.drawBitmap(placeHolder, (getWidth() - placeHolder.getWidth()) / 2f,
					(getHeight() - placeHolder.getHeight()) / 2f, null);
		} else {
			super.onDraw(canvas);
		}
		if (frameSemaphore.availablePermits() <= 0) {
			frameSemaphore.release();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animationThread = new AnimationThread(this, "GestureImageViewAnimator");
		animationThread.setDaemon(true);
		animationThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animationThread != null) {
			animationThread.stopLoop();
			animationThread = null;
		}
		super.onDetachedFromWindow();
	}

	private void setZoom(float value) {
		zoom = Math.max(1f, Math.min(MAX_ZOOM, value));
		updateMatrix();
	}

	/** Steps the zoom from its current value to the target; each step is applied on the UI thread. */
	private void animateZoom(final float target) {
		if (animationThread == null) {
			setZoom(target);
			return;
		}
		final float from = zoom;
		animationThread.animator = new FrameStepper() {
			private long done = 0;

			@Override
			public boolean advance(GestureImageView view, long elapsedMillis) {
				done += elapsedMillis;
				float t = Math.min(1f, done / (float) ZOOM_ANIMATION_MS);
				final float value = from + (target - from) * t;
				view.post(new Runnable() {
					@Override
					public void run() {
						setZoom(value);
					}
				});
				return t < 1f;
			}
		};
		animationThread.startAnimation();
	}

	/**
	 * Fits the drawable to the view, scales it by the zoom around the centre and keeps the pan
	 * within the image's edges.
	 */
	private void updateMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float scale = Math.min(vw / dw, vh / dh) * zoom;
		float maxPanX = Math.max(0, (dw * scale - vw) / 2f);
		float maxPanY = Math.max(0, (dh * scale - vh) / 2f);
		panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
		panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
		drawMatrix.setScale(scale, scale);
		drawMatrix.postTranslate((vw - dw * scale) / 2f + panX, (vh - dh * scale) / 2f + panY);
		setImageMatrix(drawMatrix);
	}
}
