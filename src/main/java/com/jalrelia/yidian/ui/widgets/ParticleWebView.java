/*
 * A WebView that, when setup is called, turns on JavaScript, DOM storage, databases and app cache
 * with a cache-first load mode. It pauses or resumes itself as window visibility changes and loads
 * about:blank if it is detached while paused. It is measured at least one screen tall and reports
 * every scroll to an optional listener.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.lang.reflect.Method;

public class ParticleWebView extends WebView {
	private static final String TAG = ParticleWebView.class.getSimpleName();
	private ProgressBar progressBar = null;

	private boolean paused = false;
	private ScrollListener scrollListener;

	public interface ScrollListener {
		void onScroll();
	}

	public ParticleWebView(Context context) {
		super(context);
	}

	public ParticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParticleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setup() {
		getSettings().setDatabaseEnabled(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setLightTouchEnabled(false);
		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
		// LOAD_CACHE_ELSE_NETWORK uses cached content whenever it exists, even if expired, and
		// goes to the network only otherwise.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Night mode only darkens the background and leaves the page content unchanged.
		if (HipuApplication.getInstance().nightMode) {
			setBackgroundColor(getResources().getColor(R.color.particle_black));
		}
	}

	public void setProgressBar(ProgressBar pb) {
		this.progressBar = pb;
	}

	public void setScrollListener(ScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// onPause and onResume are looked up by reflection and failures are ignored, so paused
		// changes even if the call failed. INVISIBLE changes nothing.
		if (visibility == View.GONE) {
			try {
				Method onPause = WebView.class.getMethod("onPause");
				onPause.invoke(this);
			} catch (Exception e) {
			}
			paused = true;
		} else if (visibility == View.VISIBLE) {
			try {
				Method onResume = WebView.class.getMethod("onResume");
				onResume.invoke(this);
			} catch (Exception e) {
			}
			paused = false;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (paused)
			try {
				// Only a view whose last visibility change was to GONE loads about:blank on
				// detach.
				loadUrl("about:blank");
			} catch (Exception e) {
			}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenHeight = HipuApplication.getInstance().screenHeight;
		// A shorter measured height is raised to HipuApplication.screenHeight, and the width is
		// kept.
		if (getMeasuredHeight() < screenHeight)
			setMeasuredDimension(getMeasuredWidth(), screenHeight);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets no offsets, only a signal that a scroll happened.
		if (scrollListener != null)
			scrollListener.onScroll();
	}
}
