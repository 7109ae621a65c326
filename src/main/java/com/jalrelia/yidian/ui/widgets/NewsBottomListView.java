/*
 * Shows the list under an article. It parses the article's JSON content into related-news rows,
 * Facebook native ad rows and related-channel rows, each group headed by a divider, and stores
 * them in a NewsViewListener adapter. bindActivity creates that adapter and must be called before
 * setNewsData, which uses it without a null check. After each rebuild the list's height is set to
 * the sum of its rows, so the list takes its full content height.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.comment.RelatedChannelCard.BookStateListener;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacebookAdCache;
import unnamed.FbNativeAd;
import unnamed.NewsItem2;
import unnamed.NewsViewListener;
import unnamed.NewsViewListener.ItemActionListener;
import unnamed.NewsViewListener.ItemType;
import unnamed.NewsViewListener.ListItem;
import unnamed.NewsViewListener.DividerData;

public class NewsBottomListView extends ListView {
	public static final String TAG = NewsBottomListView.class.getSimpleName();
	private NewsItem2 currentNews;
	public NewsViewListener adapter;
	private GalriRenActivity newsActivity;

	public NewsBottomListView(Context context) {
		super(context);
	}

	public NewsBottomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsBottomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void bindActivity(GalriRenActivity activity, BookStateListener l) {
		newsActivity = activity;
		adapter = new NewsViewListener(activity);
		// If setAdapter throws, the exception is dropped and bookStateListener stays unset.
		try {
			setAdapter(adapter);
			adapter.bookStateListener = l;
		} catch (Exception e) {
		}
	}

	public void setNewsData(NewsItem2 newsItem, String channelId, ItemActionListener itemActionListener) {
		currentNews = newsItem;
		adapter.sourceArticle = currentNews;
		List<ListItem<?>> items = adapter.items;
		// Rows are rebuilt on every call. A null item or empty content leaves the list empty.
		items.clear();
		if (adapter.sourceArticle != null && !TextUtils.isEmpty(adapter.sourceArticle.content))
			try {
				// A JSONException at any point stops parsing but keeps the rows added before it.
				JSONObject json = new JSONObject(adapter.sourceArticle.content);
				JSONArray array;
				array = json.optJSONArray("related_docs");
				if (array != null) {
					if (array.length() > 0) {
						DividerData sh = new DividerData(adapter.activity.getString(R.string.content_related_news), R.drawable.article_related,
								R.color.highlight_blue);
						items.add(new ListItem(ItemType.DIVIDER, sh));
					}
					for (int i = 0; i < array.length() && i < Integer.MAX_VALUE; ++i) {
						JSONObject o = array.getJSONObject(i);
						NewsItem2 newsItem2 = NewsItem2.fromJson(o);
						// Entries for which NewsItem2.fromJson returns null are skipped, and the
						// rest are still added.
						if (newsItem2 == null)
							continue;
						if (newsItem2.type == NewsItem2.ArticleType.AD_FB_NATIVE) {
							String placementId = ((FbNativeAd) newsItem2.adData).placementId;
							// Each ad entry overwrites adapter.placementId, so with several ads
							// the last placement is kept, while the adapter is registered as a
							// cache listener for every one.
							adapter.placementId = placementId;
							adapter.facebookAdCache = FacebookAdCache.getInstance();
							adapter.facebookAdCache.addListener(placementId, adapter);
							ListItem element = new ListItem(ItemType.FACEBOOK_AD_ONE_IMAGE, newsItem2);
							items.add(element);
						} else {
							ListItem element = new ListItem(ItemType.RELATED_NEWS, newsItem2);
							items.add(element);
						}

					}
				}
				// Channels are parsed even when related_docs is missing.
				ArrayList bottomChannels = adapter.parseChannels(json.optJSONArray("bottom_channels"));
				if (bottomChannels != null) {
					if (bottomChannels.size() > 0) {
						DividerData sh = new DividerData(adapter.activity.getString(R.string.content_more_channel), R.drawable.article_ch,
								R.color.highlight_green);
						items.add(new ListItem(ItemType.DIVIDER, sh));
					}
					for (int i = 0; i < bottomChannels.size() && i < Integer.MAX_VALUE; ++i) {
						ListItem element = new ListItem(ItemType.RELATED_CHANNEL_NEWS, bottomChannels.get(i));
						items.add(element);
					}
				}
			} catch (JSONException e) {
			}
		adapter.notifyDataSetChanged();
		adapter.itemListener = itemActionListener;

		updateListHeight();
	}

	/**
	 * Sets the list height to the total measured height of all items and dividers.
	 */
	private void updateListHeight() {
		if(adapter == null)
			return;
		int totalHeight = 0;
		// Rows are measured no wider than the list and at their natural height.
		int desiredWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, this);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		// Dividers sit only between rows, so three 100 px rows with a 1 px divider give 302.
		// getLayoutParams must not be null, so the view has to be in a layout first.
		params.height = totalHeight + (getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		setLayoutParams(params);
		requestLayout(); 
	}
}
