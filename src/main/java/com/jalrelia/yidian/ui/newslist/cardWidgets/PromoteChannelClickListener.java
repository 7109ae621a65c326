/*
 * Handles a follow-button tap for one channel in a promoted-channel carousel by toggling its
 * subscription through ChannelManager and routing the result to the view holder's callback.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.view.View;

import unnamed.AnalyticsTracker;
import unnamed.Channel2;
import unnamed.ChannelManager;

final class PromoteChannelClickListener implements View.OnClickListener {
    final Channel2 channel;
    final int position;
    final PromoteChannelListCardView.ViewHolder viewHolder;

    PromoteChannelClickListener(PromoteChannelListCardView.ViewHolder viewHolder, Channel2 channel, int position) {
        this.viewHolder = viewHolder;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PromoteChannelListCardView.ViewHolder holder = this.viewHolder;
        Channel2 channel2 = this.channel;
        int position = this.position;
        // Membership is checked against the owner's current user config at tap time instead of a
        // cached flag, so the toggle follows the latest config.
        if (holder.owner.userChannelConfig.containsChannel(channel2.subscription)) {
            ChannelManager.getInstance().removeChannels(holder.callback, channel2.subscription);
            return;
        }
        ChannelManager.getInstance().addChannels("recCard", holder.callback, channel2.subscription);
        // Only follows are logged, with the carousel index as the position.
        AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.streamPageName, AnalyticsTracker.promoteCarouselName, position);
    }
}
