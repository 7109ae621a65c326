/*
 * Shows a horizontally paged banner of header entries that turns its own pages and opens an
 * article, channel or web page when an entry is tapped. setData binds the pager and indicator once
 * and replaces the adapter on every call. The inner adapter inflates one page per entry and tags
 * it with its data for the shared click listener. A self-reposting runnable advances the pager,
 * bouncing between the ends. The detached and scrollPosted flags stop it when the view leaves the
 * window and restart it on return without starting a second loop.
 */
package com.jalrelia.yidian.ui.explore.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.content.HipuWebViewActivity;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.widgets.IndicatorView;
import com.jalrelia.yidian.ui.widgets.VerticalTextView;

import java.util.LinkedList;

import unnamed.Channel;
import unnamed.EventReporter;
import unnamed.ExploreHeaderData;
import unnamed.UserActionLogger;

public class ExploreCardHeader extends FrameLayout {
	LinkedList<ExploreHeaderData> items = null;
	ViewPager pager = null;
	IndicatorView indicator = null;
	boolean initialized = false;
	/**
	 * Direction of the next automatic page turn; it flips at either end of the list.
	 */
	boolean forward = true;
	boolean detached = false;
	/**
	 * True while a scroll runnable is pending, so reattaching before it fires does not post a
	 * second one.
	 */
	boolean scrollPosted = false;
	
	public ExploreCardHeader(Context context) {
		super(context);
	}
	
	public ExploreCardHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExploreCardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExploreCardHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		// A runnable that ran while detached cleared scrollPosted and did not repost, so this
		// restarts the cycle. One still pending is left alone so that two loops never run.
		if(initialized && !scrollPosted) {
			scheduleAutoScroll();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}
	
	private void scheduleAutoScroll() {
		if(detached) {
			return;
		}
		scrollPosted = true;
		// postDelayed takes milliseconds, so each automatic turn waits 1500*3 = 4500 ms.
		pager.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollPosted = false;
				int cur = pager.getCurrentItem();
				// The direction flips at the ends before the move, so the pages bounce: with three
				// entries the pager goes 0, 1, 2, 1, 0, 1 and so on.
				if(forward && cur >= items.size()-1) {
					forward = false;
				}
				if(!forward && cur <= 0) {
					forward = true;
				}
				if(forward) {
					cur++;
					pager.setCurrentItem(cur, true);
				}else{
					cur--;
					pager.setCurrentItem(cur, true);
				}
				indicator.setCurrentIndex(pager.getCurrentItem());
				scheduleAutoScroll();
			}
		}, 1500*3);
	}
	
	/**
	 * A null list is ignored and the previous entries stay. The first non-null call looks up the
	 * pager and indicator, which must already be children of this view, and starts auto-scrolling.
	 * Every call then resizes the indicator and installs a fresh adapter, which rebuilds all pages
	 * from the new list.
	 */
	public void setData(LinkedList<ExploreHeaderData> list) {
		if(list == null) {
			return;
		}
		items = list;
		if(!initialized) {
			initialized = true;
			pager = (ViewPager ) this.findViewById(R.id.pager);
			indicator = (IndicatorView ) this.findViewById(R.id.indicator);
			indicator.setTotalCount(items.size());
			indicator.setCurrentIndex(0);
			pager.setOnPageChangeListener(pageChangeListener);
			scheduleAutoScroll();
		}
		
		if(items != null) {
			if(indicator != null) {
				indicator.setTotalCount(items.size());
			}
			if(pager != null) {
				pager.setAdapter(new HeaderPagerAdapter());
			}
		}
	}
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			if(indicator != null) {
				indicator.setCurrentIndex(position);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Dispatches on the tapped page's tag, set in instantiateItem. "article" opens the article
	 * screen by docid, "channel" builds a Channel from the entry and opens its list, and "url"
	 * opens a web view. Any other type, a missing tag or a null target does nothing.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ExploreHeaderData data = (ExploreHeaderData ) v.getTag();
			if(data == null || data.target == null) {
				return;
			}
			if("article".equals(data.type)) {
				Intent i = new Intent(getContext(), GalriRenActivity.class);
				i.putExtra("docid", data.target);
				i.putExtra("source_type", 18);
				i.putExtra("action_source", EventReporter.ActionSource.EXPLORE);
				getContext().startActivity(i);
				UserActionLogger.logAppEvent("clickExpHeaderDoc");
			}else if("channel".equals(data.type)) {
				Channel channel = new Channel();
                channel.id = data.target;
                channel.name = data.name;
                channel.image = data.image;
                // startContentList takes an Activity, so this branch needs the view's context to
                // be one.
                ContentListActivity.startContentList((Activity)getContext(), channel);
                UserActionLogger.logAppEvent("clickExpHeaderChn");
			}else if("url".equals(data.type)) {
				Intent i = new Intent(getContext(), HipuWebViewActivity.class);
				i.putExtra("url", data.target);
				getContext().startActivity(i);
				UserActionLogger.logAppEvent("clickExpHeaderLink");
			}
		}
	};
	
	final class HeaderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items == null?0:items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Positions at or beyond the count yield null and no view.
			if(position < getCount()) {
				LayoutInflater inflater = LayoutInflater.from(container.getContext());
				view = inflater.inflate(R.layout.explore_v3_header_image_item, container, false);
				YdNetworkImageView imageView = (YdNetworkImageView ) view.findViewById(R.id.image);
				TextView prefix = (TextView ) view.findViewById(R.id.prefix);
				TextView title = (TextView ) view.findViewById(R.id.title);
				VerticalTextView tip = (VerticalTextView ) view.findViewById(R.id.tip);

				ExploreHeaderData data = items.get(position);
				if(data != null) {
					if(TextUtils.isEmpty(data.name)) {
						prefix.setVisibility(View.GONE);
					}else{
						prefix.setVisibility(View.VISIBLE);
						prefix.setText(data.name);
					}
					title.setText(data.title);
					view.setTag(data);
					imageView.setImageUrl(data.image, 1, false);
					if(TextUtils.isEmpty(data.description)) {
						tip.setVisibility(View.GONE);
					}else{
						tip.setText(data.description);
						tip.setVisibility(View.VISIBLE);
					}
				}
				
				// If adding the page fails, null is returned and the page gets no click listener.
				try{
				    container.addView(view);
				}catch (Exception e) {
				  return null;
				}
				view.setOnClickListener(itemClickListener);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page object is the view itself, since isViewFromObject compares by identity, so
			// it can be removed directly.
			container.removeView((View ) object);
		}
		
	}
}
