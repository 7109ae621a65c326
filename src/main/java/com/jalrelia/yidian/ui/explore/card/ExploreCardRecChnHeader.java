/*
 * Header for the recommended-channel section whose explore button opens the category channel list.
 * setData finds the title and button once, attaches the click listener and stores the fragment
 * reference. A tap navigates only when that reference is non-null.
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
import com.jalrelia.yidian.ui.search.CategoryChannelListActivity;

import unnamed.ExploreV3Fragment;
import unnamed.UserActionLogger;

public class ExploreCardRecChnHeader extends RelativeLayout {
	boolean initialized = false;
	TextView titleView = null;
	View exploreButton = null;
	ExploreV3Fragment data = null;
	
	public ExploreCardRecChnHeader(Context context) {
		super(context);
	}
	
	public ExploreCardRecChnHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExploreCardRecChnHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExploreCardRecChnHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setData(ExploreV3Fragment data, String title, boolean isRec) {
		// Views are looked up only on the first call, so the title and btn_explore children must
		// exist by then. Later calls just replace the stored fragment.
		if(!initialized) {
			initialized = true;
			titleView = (TextView ) this.findViewById(R.id.title);
			exploreButton = this.findViewById(R.id.btn_explore);
			exploreButton.setOnClickListener(this.clickListener);
		}
		this.data = data;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (data != null) {
				// No categoryId extra is passed here, unlike ExploreCardCategoryItem, which adds
				// one.
				Intent intent = new Intent(getContext(),
	   					CategoryChannelListActivity.class);
				getContext().startActivity(intent);
				Context c=getContext();
				// The slide-in transition is applied only when the context is an Activity, the
				// only type that can override it.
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
