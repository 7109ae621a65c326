/*
 * Binds one recommended channel card: a coloured header with the channel name, a subscribe toggle,
 * and up to two of the channel's articles in inflated sub-cards. setData wires all views once,
 * then fills them on each call and reads the current user's subscription state. A single click
 * listener dispatches on the tapped view's id to subscribe or unsubscribe, open the channel list,
 * or open an article. The subscribed flag changes only when ChannelManager reports success through
 * subscribeListener, which then refreshes the button.
 */
package com.jalrelia.yidian.ui.explore.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.galriren.ui.RoundCornerTextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.AvatarColors;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.EventReporter;
import unnamed.ExploreChannel;
import unnamed.JsonUtil;
import unnamed.NewsItem2;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserChannelConfig;

public class ExploreCardRecChnItem extends FrameLayout {
	static final String TAG = ExploreCardRecChnItem.class.getSimpleName();
	private View upperBox;
	public TextView channelName;
	public RoundCornerTextView subscribeButton;
	public View channelView;
	
	private ExploreCardRecChnNews relatedNews1;
	private ExploreCardRecChnNews relatedNews2;
	private View relatedDivider1;
	
	ExploreChannel channelData = null;
	boolean initialized = false;
	/**
	 * Mirrors whether the current user follows this channel. It drives both the button's selected
	 * state and which action a tap on the button takes.
	 */
	boolean subscribed = false;
	
	public ExploreCardRecChnItem(Context context) {
		super(context);
	}
	
	public ExploreCardRecChnItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExploreCardRecChnItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExploreCardRecChnItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * A null channel is stored and nothing else happens. pos both picks the header colour and is
	 * recorded in each article tag as its list position.
	 */
	public void setData(LayoutInflater inflater,ExploreChannel v,int pos) {
		this.channelData = v;
		if(this.channelData == null) {
			return;
		}
		if(!initialized) {
			initialized = true;
			upperBox = this.findViewById(R.id.upper_box);
			
			channelName = (TextView ) this.findViewById(R.id.channelName);
			subscribeButton = (RoundCornerTextView ) this.findViewById(R.id.subscribeBtn);
			subscribeButton.setOnClickListener(this.clickListener);
			channelView = this.findViewById(R.id.channel);
			channelView.setOnClickListener(this.clickListener);
			
			// ViewStub.inflate works once per stub, so this must stay inside the one-time block.
			// The click listener recognises the inflated views by the ids inflated_related_news_1
			// and inflated_related_news_2.
			ViewStub stub = (ViewStub) this.findViewById(R.id.related_news_1);
			stub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
			relatedNews1 = (ExploreCardRecChnNews) stub.inflate();
			relatedNews1.setOnClickListener(this.clickListener);
			
			stub = (ViewStub) this.findViewById(R.id.related_news_2);
			stub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
			relatedNews2 = (ExploreCardRecChnNews) stub.inflate();
			relatedNews2.setOnClickListener(this.clickListener);
			relatedDivider1 = this.findViewById(R.id.related_news_divider_1);
		}

		upperBox.setBackgroundColor(AvatarColors.colorFor(pos));
		
		channelName.setText(channelData.info.name);
		
		// Fills two fixed slots from the first two articles. With one article only slot two is
		// hidden; with none, both slots and the divider tied to slot one are hidden. A null
		// article leaves its slot as last bound.
		for(int i = 0; i < 2; ++i) {
			if(i < channelData.articles.size()) {
				NewsItem2 news = channelData.articles.get(i);
				if(news != null) {
					// The tag carries the article and its positions so a tap can open it and
					// report where it sat.
					NewsTag2 tag = new NewsTag2();
					tag.news = news;
					tag.listPosition = pos;
					if(i == 0) {
						relatedDivider1.setVisibility(View.VISIBLE);
						relatedNews1.setVisibility(View.VISIBLE);
						relatedNews1.setData(news);
						tag.newsPosition = 0;
						relatedNews1.setTag(tag);
					}else if(i == 1) {
						relatedNews2.setVisibility(View.VISIBLE);
						relatedNews2.setData(news);
						tag.newsPosition = 1;
						relatedNews2.setTag(tag);
					}
				}
			} else { // not enough articles
				if(i == 0) {
					relatedDivider1.setVisibility(View.GONE);
					relatedNews1.setVisibility(View.GONE);
				}else if(i == 1) {
					relatedNews2.setVisibility(View.GONE);
				}
			}
		}
		
		// Without current user data, subscribed and the button keep their previous values.
		UserChannelConfig ucc=SessionManager.getInstance().getCurrentUserData();
		if(ucc!=null){
			subscribed =ucc.containsChannel(channelData.info);
			updateSubscribeState();
		}
	}
	
    /**
     * Tag attached to each related-news sub-card; newsPosition is 0 or 1 for the slot.
     */
    static final class NewsTag2{
    	public NewsItem2 news;
    	public int listPosition;
    	public int newsPosition;
    }
    
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.subscribeBtn) {
				// Only the request is sent here. subscribed flips later in subscribeListener, and
				// only when the call succeeds.
				if(subscribed) {
					ChannelManager.getInstance().removeChannels(subscribeListener, channelData.info);
					if (channelData != null) {
						Channel info = channelData.info;
						List<NewsItem2> articles = channelData.articles;
						// The unsubscribe event carries chnId when the channel id is non-empty,
						// plus a docs array of the non-null docIds of the card's articles.
						JSONObject params = new JSONObject();
						if (info != null && !TextUtils.isEmpty(info.id)) {
							JsonUtil.putStringIfNotEmpty(params, "chnId", info.id);
						}
						if (articles != null) {
							JSONArray docs = new JSONArray();
							for (NewsItem2 news : articles) {
								if (news != null && news.docId != null) {
									docs.put(news.docId);
								}
							}
							try {
								params.put("docs", docs);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						EventReporter.reportEvent(EventReporter.EventName.clickExpRecChnUnbookBtn, params);
					}
				}else{
					ChannelManager.getInstance().addChannels("exploreV3",subscribeListener, channelData.info);
					if (channelData != null) {
						EventReporter.reportBookChannelClick(channelData.info, channelData.articles);
					}
					AnalyticsTracker.trackFollowButton(AnalyticsTracker.explorePageName);
				}
			}else if(id == R.id.channel) {
				// startContentList is given the view's context as an Activity, so this card must
				// sit in an Activity.
				ContentListActivity.startContentList((Activity)getContext(), channelData.info);
				if (channelData != null) {
					EventReporter.reportChannelExpRec(channelData.info, channelData.articles);
				}
				AnalyticsTracker.trackChannelFollowView(AnalyticsTracker.explorePageName,channelData.info!=null?channelData.info.name:"");
			}else if(id == R.id.inflated_related_news_1 || id == R.id.inflated_related_news_2) {
				NewsTag2 tag = (NewsTag2 ) v.getTag();
				if(tag == null) {
					return;
				}
				NewsItem2 news = tag.news;
				if(news == null || TextUtils.isEmpty(news.docId)){
                    return;
                }
				Intent intent = new Intent(getContext(), GalriRenActivity.class);
				intent.putExtra("docid", news.docId);
				if(news.viewType==NewsItem2.DisplayType.Web){
					intent.putExtra("quick_view", false);
				}
				intent.putExtra("source_type", 18);
				intent.putExtra("action_source", EventReporter.ActionSource.EXPLORE);
				intent.putExtra("list_position", tag.listPosition);
				intent.putExtra("news_position", tag.newsPosition);
				if(channelData != null) {
					EventReporter.reportChannelDocExpRec(news.docId, channelData.info, channelData.articles);
					intent.putExtra("channel_name", channelData.info.name);
				}
				getContext().startActivity(intent);
			}
		}
	};
	
	/**
	 * The Channel varargs result marks a successful subscribe and the String varargs result a
	 * successful unsubscribe. Any non-zero result only shows a failure toast and leaves subscribed
	 * unchanged.
	 */
	ChannelManager.ChannelOpCallback subscribeListener = new ChannelManager.ChannelOpCallback() {
		
		@Override
		public void onResult(int result, Channel... chn) {
			if(result == 0) {
				subscribed = true;
				updateSubscribeState();
				ToastUtil.showToast(R.string.book_channel_suc_tip, true);
			}else{
				ToastUtil.showToast(R.string.operation_fail, false);
			}
		}
		
		@Override
		public void onResult(int result, String... cid) {
			if(result == 0) {
				subscribed = false;
				updateSubscribeState();
				ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
			}else{
				ToastUtil.showToast(R.string.operation_fail, false);
			}
		}
	};
	
    private void updateSubscribeState() {
		// The button reflects subscription only through its selected state, so this must run after
		// every change to subscribed.
		subscribeButton.setSelected(subscribed);
	}
}
