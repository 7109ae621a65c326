/*
 * Shows a channel header with the channel's name and a subscribe toggle, bound from a
 * ChannelSubscription carried directly in the CardItem. setItemData looks up child views on the
 * first call, reads the subscription state from the current user's config and colours the header
 * by list position. The click listener toggles the subscription through ChannelManager or opens
 * the channel, and subscribeCallback updates the subscribed flag and button once ChannelManager
 * reports back.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.galriren.ui.RoundCornerTextView;

import unnamed.AnalyticsTracker;
import unnamed.AvatarColors;
import unnamed.CardItem;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.ChannelSubscription;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserActionLogger;
import unnamed.UserChannelConfig;

public class NewslistHeaderView extends LinearLayout implements View.OnClickListener {
    private CardItem cardData;
    /**
     * Taken directly from the card's data; a null CardItem leaves the previous value in place, and
     * on a first call that value is still null.
     */
    private ChannelSubscription channelInfo;

    public View upperBox;
    public TextView channelNameView;
    public RoundCornerTextView subscribeBtn;
    public View channelView;

    boolean initialized = false;
    /**
     * Cached subscription state; set from the user config on bind and flipped only by a successful
     * callback.
     */
    boolean subscribed = false;

    String lastDocId = null;
    String lastSource = null;

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    public NewslistHeaderView(Context context) {
        this(context, null);
    }

    public NewslistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected NewslistHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        isInEditMode();

        lastDocId = null;
        lastSource = null;
    }


    /**
     * Unlike NewslistCardView, this applies no type checks: the data is cast straight to
     * ChannelSubscription and dereferenced.
     */
    public void setItemData(CardItem widgetData, int position) {


        this.cardData = widgetData;
        if (this.cardData != null) {
            channelInfo = (ChannelSubscription) this.cardData.data;
        }

        if (initialized == false) {
            initialized = true;

            upperBox = findViewById(R.id.upper_box);

            channelNameView = (TextView) findViewById(R.id.channelName);
            subscribeBtn = (RoundCornerTextView) findViewById(R.id.subscribeBtn);
            subscribeBtn.setOnClickListener(clickListener);
            channelView = findViewById(R.id.channel);
            channelView.setOnClickListener(clickListener);
        }

        UserChannelConfig userChannelConfig = SessionManager.getInstance().getCurrentUserData();
        // State is refreshed only when both the user config and the channel's subscription exist;
        // otherwise the button keeps its state from the previous bind.
        if (userChannelConfig != null && channelInfo.subscription != null) {
            subscribed = userChannelConfig.containsChannel(channelInfo.subscription);
            updateSubscribeState();
        }
        // The name is set whether or not user data exists, unlike NewslistCardView, where it
        // depends on the config.
        channelNameView.setText(channelInfo.name);

        upperBox.setBackgroundColor(AvatarColors.colorFor(position));
    }

    /**
     * Routes taps by view id: the subscribe button toggles the subscription, and the channel area
     * opens either the user's matching channel or a content list.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // Both actions need the subscription Channel, so a channel without one makes every tap
            // do nothing.
            if (channelInfo.subscription == null) {
                return;
            }
            if (id == R.id.subscribeBtn) {
                if (subscribed) {
                    ChannelManager.getInstance().removeChannels(subscribeCallback, channelInfo.subscription);
                } else {
                    ChannelManager.getInstance().addChannels("recCard", subscribeCallback, channelInfo.subscription);
                    AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.streamPageName, AnalyticsTracker.promoteSingleChannelName, -1);
                }
            } else if (id == R.id.channel) {
                Channel chn = null;
                if (subscribed) {
                    // Matching is by name, and the config's own channel id is used for navigation.
                    chn = SessionManager.getInstance().getCurrentUserData().findChannelByName(channelInfo.subscription.name);
                }
                if (subscribed && chn != null) {
                    NavibarHomeActivity.startToChannel((Activity) getContext(), chn.id, false);
                } else {
                    ContentListActivity.startContentList((Activity) getContext(), channelInfo.subscription);
                    UserActionLogger.logAppEvent("clickExpRecChn");
                    AnalyticsTracker.trackChannelFollowView(AnalyticsTracker.streamPageName, channelInfo.subscription.name);
                }
            }
        }
    };

    /**
     * A result of 0 flips the cached flag and the button; any other result only shows a failure
     * toast, leaving the state consistent with the last success.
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

    private void updateSubscribeState() {
        subscribeBtn.setSelected(subscribed);
    }

}
