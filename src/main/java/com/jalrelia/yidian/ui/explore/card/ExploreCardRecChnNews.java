/*
 * Renders a compact news card for a recommended channel. It shows a title, either a picture or the
 * summary, the source, a favicon, a relative time, like and comment counts, and tags on big cards.
 * initViews caches the child views once, including several fields declared in NewsBaseCardView.
 * setData calls initViews before filling the views, so setData can be the first call. The title
 * frame's layout width is saved at setup, restored whenever a picture is shown, and widened to
 * full width when the picture is hidden.
 */
package com.jalrelia.yidian.ui.explore.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBaseCardView;

import unnamed.NetworkUtil;
import unnamed.NewsItem2;
import unnamed.SessionManager;
import unnamed.TimeFormatUtil;

public class ExploreCardRecChnNews extends NewsBaseCardView {

	boolean initialized = false;
	
	private TextView titleView2 = null;
	private TextView summaryView2 = null;
	private FrameLayout imageFrame = null;
	private View titleFrame = null;
	/**
	 * Width from the inflated layout, saved in initViews; it stays MATCH_PARENT if the title frame
	 * or its params are missing.
	 */
	private int titleFrameWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private YdNetworkImageView imageView = null;
	private TextView sourceView2 = null;
	private TextView timeView2 = null;
	private YdNetworkImageView faviconView2 = null;
	protected DisplayMetrics metrics = null;
	private YdNetworkImageView.Delegate delegate;

	public ExploreCardRecChnNews(Context context) {
		super(context);
	}
	
	public ExploreCardRecChnNews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected ExploreCardRecChnNews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public final void initViews() {
		if (initialized) {
			return;
		}

		initialized = true;
		metrics = HipuApplication.getInstance().displayMetrics;
		imageFrame = (FrameLayout ) this.findViewById(R.id.newsImageFrame);
		imageView = (YdNetworkImageView ) this.findViewById(R.id.newsImage);
		titleFrame = this.findViewById(R.id.newsTitleFrame);
		if (titleFrame != null && titleFrame.getLayoutParams() != null) {
			titleFrameWidth = titleFrame.getLayoutParams().width;
		}
		titleView2 = (TextView ) this.findViewById(R.id.newsTitle);
		summaryView2 = (TextView ) this.findViewById(R.id.news_summary);
		sourceView2 = (TextView ) this.findViewById(R.id.news_source);
		timeView2 = (TextView ) this.findViewById(R.id.news_time);
		rightButtons = this.findViewById(R.id.right_buttons);
		channelView = (TextView ) this.findViewById(R.id.txtChannel);
		likeCountView = (TextView ) this.findViewById(R.id.txtLikeCount);
		commentCountView = (TextView ) this.findViewById(R.id.txtCommentCount);
		faviconView2 = (YdNetworkImageView ) this.findViewById(R.id.favicon);
		// Screens at most 480 pixels wide get smaller text; setTextSize(float) takes scaled
		// pixels.
		if(metrics.widthPixels < 481) {
			titleView2.setTextSize(14);
			sourceView2.setTextSize(11);
			timeView2.setTextSize(11);
			likeCountView.setTextSize(11);
			commentCountView.setTextSize(11);
		}
	}
	
	/**
	 * With the image frame gone, the title frame takes the whole width of the card.
	 */
	private void adjustLayout() {
		if (titleFrame != null && titleFrame.getLayoutParams() != null) {
			titleFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			titleFrame.requestLayout();
		}
	}

	public void setDelegate(YdNetworkImageView.Delegate del) {
		this.delegate = del;
	}
	
	/**
	 * data must be non-null. imageStyle goes straight to the image loader, showDate only toggles
	 * the time view, and isBigCard decides whether tags are bound.
	 */
	public void setData(NewsItem2 data, int imageStyle, boolean showDate, boolean isBigCard) {
		initViews();
		titleView2.setText(data.title);

        // Titles made only of ASCII characters drop the font padding, so "Hello" drops it. An
        // empty title or one with any non-ASCII character keeps it, since the pattern needs at
        // least one character.
        if (data.title != null && data.title.matches("[\\p{ASCII}]+")) {
            titleView2.setIncludeFontPadding(false);
        } else {
            titleView2.setIncludeFontPadding(true);
        }

		// A picture is shown only when there is an image URL and the network is available;
		// otherwise the summary takes its place.
		if (!TextUtils.isEmpty(data.image) && NetworkUtil.isNetworkAvailable()) {
			imageFrame.setVisibility(View.VISIBLE);
			summaryView2.setVisibility(View.GONE);
			imageView.setDelegate(delegate);
			// Clearing first keeps a reused card from showing the previous article's picture
			// during loading.
			imageView.setImageBitmap(null);
			imageView.setImageUrl(data.image, imageStyle, false);
			if (titleFrame != null && titleFrame.getLayoutParams() != null
					&& titleFrame.getLayoutParams().width != titleFrameWidth) {
				titleFrame.getLayoutParams().width = titleFrameWidth;
				titleFrame.requestLayout();
			}
		}
		else {
			imageFrame.setVisibility(View.GONE);
			imageView.setDelegate(null);
			summaryView2.setVisibility(View.VISIBLE);
			summaryView2.setText(data.summary);
			adjustLayout();
		}

			sourceView2.setText(data.source);
		
		if (data.favicon == null) {
			faviconView2.setVisibility(View.GONE);
		} else {
			faviconView2.setAlwaysVisible(true);
			String fullUrl = buildFaviconUrl(data.favicon);
			faviconView2.setImageUrl(fullUrl, 8, true);
		}

		// The time is formatted relative to the session's sync time and is set even when showDate
		// hides the view.
		String timeStr = TimeFormatUtil.formatRelativeTime(data.date,
				getContext(), SessionManager.getInstance().syncTime);
		timeView2.setText(timeStr);
		timeView2.setVisibility(showDate ? View.VISIBLE : View.GONE);
				
		// Likes are shown when the count is positive or the user has liked the article, so a liked
		// article with a count of 0 shows "0".
		if (data.likeCount <= 0 && !data.liked) {
			likeCountView.setVisibility(View.GONE);
		} else {
			likeCountView.setVisibility(View.VISIBLE);
			likeCountView.setText(String.valueOf(data.likeCount));
			boolean liked = data.liked;
		}
				
		if (data.commentCount > 0) {
			commentCountView.setText(String.valueOf(data.commentCount));
			commentCountView.setVisibility(View.VISIBLE);
		} else {
			commentCountView.setVisibility(View.GONE);
		}

		if (isBigCard) {
			bindTags(data.tags);
		}
	}
	
	/**
	 * Shortcut used by ExploreCardRecChnItem: image style 5, date shown, no tags.
	 */
	public void setData(NewsItem2 data) {
		setData(data, 5, true, false);
	}

	
	@Override
	public final String buildFaviconUrl(String key) {
		// Appends the key to a fixed base address.
		return "http://static.cdn.example/fav/" + key;
	}
}
