/*
 * Displays one explore category as a title and a network image, and opens that category's channel
 * list when tapped. setData stores the category, finds the child views once, fills them and
 * installs the click listener. The listener reads whatever category is stored at tap time.
 */
package com.jalrelia.yidian.ui.explore.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.search.CategoryChannelListActivity;

import unnamed.ExploreCategory;
import unnamed.UserActionLogger;

public class ExploreCardCategoryItem extends RelativeLayout {
	ExploreCategory category = null;
	boolean initialized = false;
	YdNetworkImageView imageView = null;
	TextView titleView = null;
	
	public ExploreCardCategoryItem(Context context) {
		super(context);
	}
	
	public ExploreCardCategoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExploreCardCategoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExploreCardCategoryItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * A null category is stored and the views are left as they were, so a later tap does nothing.
	 * The child views must already be inflated when the first non-null category arrives.
	 */
	public void setData(ExploreCategory v) {
		this.category = v;
		if(this.category == null) {
			return;
		}
		if(!initialized) {
			initialized = true;
			titleView = (TextView ) this.findViewById(R.id.title);
			imageView = (YdNetworkImageView ) this.findViewById(R.id.image);
		}
		
		titleView.setText(category.name);
		// Clearing the bitmap first keeps a reused item from showing the previous category's
		// picture while the new URL loads.
		imageView.setImageBitmap(null);
		imageView.setImageUrl(category.url, 4, true);
		
		this.setOnClickListener(this.clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(category != null) {
				Intent intent = new Intent(getContext(), CategoryChannelListActivity.class);
				intent.putExtra("categoryId", category.id);
				getContext().startActivity(intent);
				Context c=getContext();
				// Only an Activity can override the transition, so other contexts start the screen
				// with the default animation.
				if (c instanceof Activity) {
					Activity a=(Activity)c;
					a.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
				}
				getContext();
				UserActionLogger.logEventWithSource("CategoryChannelList","exploreV3");
			}
		}
	};
}
