package com.jalrelia.yidian.ui.navibar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the selected one. It follows the
 * pager, switches the pager on a tab click, and shows a bubble beside a tab whose adapter asks for
 * one (TabBubbleProvider).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface TabClickListener {
		void onTabClick(int position);
	}

	/**
	 * Implemented by the pager's adapter: the drawables of a tab's bubble (normal, selected), or
	 * null for no bubble.
	 */
	public interface TabBubbleProvider {
		int[] getBubbleColors(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private TabClickListener tabClickListener;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	private final int tabPadding;
	private final int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		tabPadding = (int) (12 * density);
		indicatorHeight = (int) (3 * density);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnTabClickListener(TabClickListener listener) {
		this.tabClickListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter: titles, bubbles and the selected tab.
	 */
	public void notifyDataSetChanged() {
		if (pager == null) {
			return;
		}
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		updateTabStyles();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the listener sees the tap before the pager moves, so it can tell a tap on the
				// current tab from a switch
				if (tabClickListener != null) {
					tabClickListener.onTabClick(position);
				}
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		PagerAdapter adapter = pager.getAdapter();
		TabBubbleProvider bubbles = adapter instanceof TabBubbleProvider ? (TabBubbleProvider) adapter : null;
		int accent = HipuApplication.getAccentColor(getContext());
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			boolean selected = i == selectedPosition;
			tab.setSelected(selected);
			tab.setTextColor(selected ? accent : 0xff666666);
			int[] bubble = bubbles == null ? null : bubbles.getBubbleColors(i);
			int bubbleRes = bubble == null ? 0 : bubble[selected && bubble.length > 1 ? 1 : 0];
			tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, bubbleRes, 0);
		}
		indicatorPaint.setColor(accent);
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 3;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		// the line slides between the current tab and the next one as the pager scrolls
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private final class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
