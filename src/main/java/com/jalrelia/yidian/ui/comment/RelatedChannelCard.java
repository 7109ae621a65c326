/*
 * Card view for a recommended channel: a coloured header with the channel name and a subscribe
 * toggle, with up to two related articles below it. The first call to setData with a non-null
 * channel looks up the child views and inflates both article stubs; every such call then fills the
 * name, colour, articles and subscribe state. One click listener serves the subscribe button, the
 * channel area and both article rows, telling them apart by view id. Subscribe and unsubscribe go
 * through ChannelManager and come back through subscribeCallback, which updates the subscribed
 * flag, restyles the button and notifies the optional BookStateListener. Article clicks are passed
 * to the delegate set with setDelegate.
 */
package com.jalrelia.yidian.ui.comment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnNews;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.galriren.ui.RoundCornerTextView;

import unnamed.AnalyticsTracker;
import unnamed.AvatarColors;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.EventReporter;
import unnamed.ExploreChannel;
import unnamed.NewsItem2;
import unnamed.NewsViewListener;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserActionLogger;
import unnamed.UserChannelConfig;

public class RelatedChannelCard extends FrameLayout {
    static final String TAG = RelatedChannelCard.class.getSimpleName();

    private View upperBox;
    public TextView channelNameView;
    public RoundCornerTextView subscribeButton;
    public View channelView;
    private ExploreCardRecChnNews relatedNewsFirst;
    private ExploreCardRecChnNews relatedNewsSecond;
    private View dividerView;
    private String pageSource;
    private NewsViewListener.ItemActionListener clickDelegate;
    /**
     * Set by setData. The subscribe and channel click branches read channelData.info without a
     * null check, so setData must already have run with a channel.
     */
    ExploreChannel channelData = null;
    /**
     * Guards the one-time lookup and stub inflation; a ViewStub can be inflated only once, so this
     * inflation must not run again when the card is rebound.
     */
    boolean viewsBound = false;

    /**
     * Local record of whether the user follows this channel. It decides which ChannelManager call
     * the button makes and drives the button's selected state.
     */
    boolean subscribed = false;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int viewId = view.getId();
            // The button toggles: a followed channel is removed, otherwise it is added with the
            // "exploreV3" source and the follow is tracked.
            if (viewId == R.id.subscribeBtn) {
                if (subscribed) {
                    ChannelManager.getInstance().removeChannels(subscribeCallback, channelData.info);
                } else {
                    ChannelManager.getInstance().addChannels("exploreV3", subscribeCallback, channelData.info);
                    AnalyticsTracker.trackFollowButton(AnalyticsTracker.quickViewPageName);
                }
            } else if (viewId == R.id.channel) {
                // The channel area opens the channel's content list, which assumes the view's
                // context is an Activity.
                ContentListActivity.startContentList((Activity) getContext(), channelData.info);
                UserActionLogger.logAppEvent("clickExpRecChn");
                AnalyticsTracker.trackChannelFollowView(AnalyticsTracker.quickViewPageName, channelData.info.name);
            } else if (viewId == R.id.inflated_related_news_1 || viewId == R.id.inflated_related_news_2) {
                // Article rows carry their NewsItem2 as the view tag, set in setData; a row with
                // no tag or an empty docId does nothing.
                NewsItem2 news = (NewsItem2) view.getTag();
                if (news != null && !TextUtils.isEmpty(news.docId)) {
                    String channelName = null;

                    if (channelData != null && channelData.info != null) {
                        channelName = channelData.info.name;
                    }

                    // isLu is true when the article has any tags or is a QuickView item, so a
                    // QuickView item with no tags still gives true.
                    boolean isLu = false;
                    if ((news.tags != null && news.tags.size() > 0
                            || news.viewType == NewsItem2.DisplayType.QuickView)) {
                        isLu = true;
                    }

                    // Without a delegate, the click is only logged.
                    if (clickDelegate != null) {
                        clickDelegate.onItemClick(news.docId,
                                channelName,
                                EventReporter.ActionSource.ARTICLE_QUICK_VIEW_RELATED_CHANNEL,
                                news.newsTags,
                                news.impId,
                                isLu);
                    }
                    UserActionLogger.logAppEvent("clickExpRecChnDoc");
                }
            }
        }
    };

    /**
     * The Channel overload marks the channel as followed and the String overload marks it as not
     * followed. Result 0 means success; any other value shows a failure toast and leaves the flag
     * and button unchanged.
     */
    ChannelManager.ChannelOpCallback subscribeCallback = new ChannelManager.ChannelOpCallback() {
        @Override
        public final void onResult(int result, Channel... chns) {
            if (result == 0) {
                subscribed = true;
                updateSubscribeState();
                // The listener fires only when the operation returned at least one channel or id.
                if (bookStateListener != null && chns.length > 0) {
                    bookStateListener.onBookStateChanged();
                }
                ToastUtil.showToast(R.string.book_channel_suc_tip, true);
            } else {
                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }

        @Override
        public final void onResult(int result, String... chnid) {
            if (result == 0) {
                subscribed = false;
                updateSubscribeState();
                if (bookStateListener != null && chnid.length > 0) {
                    bookStateListener.onBookStateChanged();
                }
                ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
            } else {
                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }
    };

    /**
     * Lets the host react after a successful follow or unfollow, for example to refresh other
     * channel lists.
     */
    public interface BookStateListener {
        public void onBookStateChanged();
    }

    BookStateListener bookStateListener = null;

    public RelatedChannelCard(Context context) {
        super(context);
    }

    public RelatedChannelCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public RelatedChannelCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public RelatedChannelCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null channel leaves every view untouched, though pageSource is still replaced. colorIdx
     * picks the header colour through AvatarColors.
     */
    public void setData(LayoutInflater inflater, ExploreChannel chn, String source, int colorIdx) {
        this.channelData = chn;

        this.pageSource = source;

        if (channelData != null) {
            if (!viewsBound) {
                viewsBound = true;

                this.upperBox = findViewById(R.id.upper_box);
                this.channelNameView = (TextView) findViewById(R.id.channelName);
                this.subscribeButton = (RoundCornerTextView) findViewById(R.id.subscribeBtn);
                this.subscribeButton.setOnClickListener(itemClickListener);
                this.channelView = findViewById(R.id.channel);
                this.channelView.setOnClickListener(itemClickListener);
                ViewStub firstStub = (ViewStub) findViewById(R.id.related_news_1);
                firstStub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
                this.relatedNewsFirst = (ExploreCardRecChnNews) firstStub.inflate();
                this.relatedNewsFirst.setOnClickListener(itemClickListener);
                ViewStub secondStub = (ViewStub) findViewById(R.id.related_news_2);
                secondStub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
                this.relatedNewsSecond = (ExploreCardRecChnNews) secondStub.inflate();
                this.relatedNewsSecond.setOnClickListener(itemClickListener);
                this.dividerView = findViewById(R.id.related_news_divider_1);
            }

            upperBox.setBackgroundColor(AvatarColors.colorFor(colorIdx));

            channelNameView.setText(channelData.info.name);

            // Fills two slots from the article list: slot i shows article i when it exists and is
            // hidden when the list is shorter. With one article the second row is GONE; with none,
            // both rows and the divider are GONE. A null entry skips its slot and keeps that row's
            // previous data and visibility.
            for (int i = 0; i < 2; i++) {
                if (i < this.channelData.articles.size()) {
                    NewsItem2 news = channelData.articles.get(i);
                    if (news == null) continue;

                    if (i == 0) {
                        relatedNewsFirst.setData(news);
                        relatedNewsFirst.setTag(news);
                        // The divider is shown or hidden together with the first row.
                        this.dividerView.setVisibility(View.VISIBLE);
                        this.relatedNewsFirst.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        relatedNewsSecond.setData(news);
                        relatedNewsSecond.setTag(news);
                        this.relatedNewsSecond.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (i == 0) {
                        this.dividerView.setVisibility(View.GONE);
                        this.relatedNewsFirst.setVisibility(View.GONE);
                    } else if (i == 1) {
                        this.relatedNewsSecond.setVisibility(View.GONE);
                    }
                }
            }

            // The follow state is refreshed from the current user's channel list; with no user
            // data, the flag and button keep their previous values.
            SessionManager session = SessionManager.getInstance();
            UserChannelConfig user = session.getCurrentUserData();
            if (user != null) {
                this.subscribed = user.containsChannel(this.channelData.info);
                updateSubscribeState();
            }
        }
    }

    public void setDelegate(NewsViewListener.ItemActionListener delegate) {
        this.clickDelegate = delegate;
    }

    /**
     * Needs the views bound by setData, because subscribeButton is assigned only there.
     */
    private void updateSubscribeState() {
        this.subscribeButton.setSelected(subscribed);
    }

    public void setBookStateChagneListener(RelatedChannelCard.BookStateListener listener) {
        this.bookStateListener = listener;
    }
}
