/*
 * Displays a recommended-channel card: the channel's name, a subscribe toggle and up to two
 * related news entries, all taken from a NewsListItem inside the bound NewsItem2. setItemData
 * builds a ChannelSubscription from the list item's show-more fields, looks up child views and
 * inflates the two stubs on the first call, then fills them. One shared click listener routes taps
 * by view id: it toggles the subscription through ChannelManager, opens the channel, or opens a
 * related article in GalriRenActivity. subscribeCallback receives ChannelManager's answer, updates
 * the subscribed flag and refreshes the button, so setItemData must run before any tap.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnNews;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.galriren.ui.RoundCornerTextView;

import java.util.LinkedList;

import unnamed.AnalyticsTracker;
import unnamed.AvatarColors;
import unnamed.CardItem;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.ChannelSubscription;
import unnamed.EventReporter;
import unnamed.NewsItem2;
import unnamed.NewsListItem;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserActionLogger;
import unnamed.UserChannelConfig;

public class NewslistCardView extends LinearLayout implements View.OnClickListener {
    /**
     * Item from the last accepted bind; its feedItem must be a NewsListItem, or setItemData stops
     * before rendering.
     */
    private NewsItem2 cardData;
    /**
     * Rebuilt on each accepted bind and read by the click listener, so taps always act on the
     * channel shown most recently.
     */
    private ChannelSubscription channelInfo;

    private View upperBox;
    public TextView channelNameView;
    public RoundCornerTextView subscribeBtn;
    public View channelView;

    /**
     * Inflated from ViewStubs on the first bind; each entry's tag holds the NewsItem2 it shows, so
     * a tap can open that document.
     */
    private ExploreCardRecChnNews relatedNews1;
    private ExploreCardRecChnNews relatedNews2;

    private View relatedDivider1;

    boolean initialized = false;
    /**
     * Mirrors whether the current user's config contains this channel; set on bind and changed
     * only by subscribeCallback on success.
     */
    boolean subscribed = false;

    String lastDocId = null;
    String lastSource = null;

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    public NewslistCardView(Context context) {
        // Passes null attributes so init runs once, through the two-argument constructor.
        this(context, null);
    }

    public NewslistCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected NewslistCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        isInEditMode();

        lastDocId = null;
        lastSource = null;
    }


    /**
     * Stops without touching any view when the item, its data or its document list is null, or
     * when the feed item is not a NewsListItem; position only picks the header background colour.
     */
    public void setItemData(CardItem widgetData, int position) {

        if (widgetData == null || widgetData.data == null) {
            return;
        }
        // The cast assumes every CardItem handed here carries a NewsItem2; any other type throws
        // ClassCastException.
        cardData = (NewsItem2) widgetData.data;
        if (cardData.feedItem instanceof NewsListItem == false) {
            return;
        }
        NewsListItem listItem = (NewsListItem) cardData.feedItem;
        if (listItem.documents == null) {
            return;
        }

        // bookCount receives the show-more reason text; the inner Channel copies name and id
        // because containsChannel and ChannelManager work on that object.
        channelInfo = new ChannelSubscription();
        channelInfo.channelId = listItem.showMoreChannel;
        channelInfo.name = listItem.showMoreChannelName;
        channelInfo.bookCount = listItem.showMoreChannelReason;
        channelInfo.imageUrl = listItem.showMoreChannelImage;
        channelInfo.subscription = new Channel();
        channelInfo.subscription.name = channelInfo.name;
        channelInfo.subscription.id = channelInfo.channelId;

        // Lookups run once because inflating a ViewStub replaces it in the hierarchy, so a second
        // findViewById for the stub id would return null.
        if (initialized == false) {
            initialized = true;

            upperBox = findViewById(R.id.upper_box);

            channelNameView = (TextView) findViewById(R.id.channelName);
            subscribeBtn = (RoundCornerTextView) findViewById(R.id.subscribeBtn);
            subscribeBtn.setOnClickListener(clickListener);
            channelView = findViewById(R.id.channel);
            channelView.setOnClickListener(clickListener);

            ViewStub stub = (ViewStub) findViewById(R.id.related_news_1);
            stub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
            relatedNews1 = (ExploreCardRecChnNews) stub.inflate();
            relatedNews1.setOnClickListener(clickListener);

            stub = (ViewStub) findViewById(R.id.related_news_2);
            stub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
            relatedNews2 = (ExploreCardRecChnNews) stub.inflate();
            relatedNews2.setOnClickListener(clickListener);

            relatedDivider1 = findViewById(R.id.related_news_divider_1);

        }

        // With no current user data, the name, button state and related entries keep whatever the
        // previous bind set; only the background colour changes.
        UserChannelConfig userChannelConfig = SessionManager.getInstance().getCurrentUserData();
        if (userChannelConfig != null) {
            channelNameView.setText(channelInfo.name);

            subscribed = userChannelConfig.containsChannel(channelInfo.subscription);

            updateSubscribeState();

            LinkedList<NewsItem2> itemList = ((NewsListItem)cardData.feedItem).documents;

            // Fills two fixed slots from the first two documents: with one document the second
            // slot is hidden, and with three the third is ignored. A null document leaves its slot
            // showing earlier content.
            if (itemList != null && itemList.size() != 0) {
                for (int i = 0; i < 2; i++) {
                    if (i < itemList.size()) {
                        NewsItem2 data = itemList.get(i);
                        if (data != null) {
                            if (i == 0) {
                                relatedNews1.setData(data);
                                relatedNews1.setTag(data);
                            } else if (i == 1) {
                                relatedNews2.setData(data);
                                relatedNews2.setTag(data);
                                // A recycled view may have hidden this slot in an earlier bind
                                // that had a single document, so it is shown again here.
                                relatedNews2.setVisibility(VISIBLE);
                            }
                        }
                    } else {
                        if (i == 0) {
                            relatedDivider1.setVisibility(GONE);
                            relatedNews1.setVisibility(GONE);
                        } else if (i == 1) {
                            relatedNews2.setVisibility(GONE);
                        }
                    }
                }
            }
        }
        // Colour comes from the list position, so neighbouring cards get colours by index rather
        // than by channel.
        upperBox.setBackgroundColor(AvatarColors.colorFor(position));
    }

    /**
     * Reads channelInfo without a null check, so it depends on setItemData having built it before
     * any tap.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (channelInfo.subscription == null) {
                return;
            }
            if (id == R.id.subscribeBtn) {
                // The choice rests on the cached flag; the result arrives later in
                // subscribeCallback, which changes the flag only on success.
                if (subscribed) {
                    ChannelManager.getInstance().removeChannels(subscribeCallback, channelInfo.subscription);
                } else {
                    ChannelManager.getInstance().addChannels("recCard", subscribeCallback, channelInfo.subscription);
                    // Logs only on follow; -1 fills the position slot that the carousel listener
                    // fills with the item index.
                    AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.streamPageName, AnalyticsTracker.promoteSingleChannelName, -1);
                }
            } else if (id == R.id.channel) {
                Channel chn = null;
                // When subscribed, the channel is looked up by name in the user's config so its
                // config id can open it on the home screen; if that lookup fails, the content list
                // opens instead.
                if (subscribed) {
                    chn = SessionManager.getInstance().getCurrentUserData().findChannelByName(channelInfo.subscription.name);
                }
                if (subscribed && chn != null) {
                    NavibarHomeActivity.startToChannel((Activity) getContext(), chn.id, false);
                } else {
                    ContentListActivity.startContentList((Activity) getContext(), channelInfo.subscription);
                    UserActionLogger.logAppEvent("clickExpRecChn");
                    AnalyticsTracker.trackChannelFollowView(AnalyticsTracker.streamPageName, channelInfo.subscription.name);
                }
            } else if (id == R.id.inflated_related_news_1 || id == R.id.inflated_related_news_2) {
                NewsItem2 data = (NewsItem2) v.getTag();
                if (data != null && !TextUtils.isEmpty(data.docId)) {
                    Intent intent = new Intent(getContext(), GalriRenActivity.class);
                    intent.putExtra("docid", data.docId);
                    // quick_view is set to false only for web items; for other types the extra is
                    // absent and the activity's default applies.
                    if (data.viewType == NewsItem2.DisplayType.Web) {
                        intent.putExtra("quick_view", false);
                    }
                    intent.putExtra("source_type", 18);
                    intent.putExtra("action_source", EventReporter.ActionSource.STREAM_RECOMMENDATION_CHANNEL);
                    intent.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
                    Context context = getContext();
                    context.startActivity(intent);
                    // startActivity works with any Context, but a transition animation can only be
                    // set on an Activity.
                    if (context instanceof Activity) {
                        Activity a = (Activity) context;
                        a.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                    }
                    UserActionLogger.logAppEvent("clickExpRecChnDoc");
                }
            }
        }
    };

    /**
     * The Channel overload is handled as an add result and sets subscribed true, and the String
     * overload as a remove result; a result of 0 means success, and any other value only shows a
     * failure toast and leaves the flag unchanged.
     */
    ChannelManager.ChannelOpCallback subscribeCallback = new ChannelManager.ChannelOpCallback() {
        @Override
        public void onResult(int result, Channel... chs) {
            if (result == 0) {
                subscribed = true;
                updateSubscribeState();
                ToastUtil.showToast(R.string.book_channel_suc_tip, true);
            } else {
                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }

        @Override
        public void onResult(int result, String... chns) {
            if (result == 0) {
                subscribed = false;
                updateSubscribeState();
                ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
            } else {
                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }
    };

    /**
     * The button reflects subscription through its selected state instead of changing its text.
     */
    private void updateSubscribeState() {
        subscribeBtn.setSelected(subscribed);
    }

}
