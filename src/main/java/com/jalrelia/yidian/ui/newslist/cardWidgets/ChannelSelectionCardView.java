/*
 * Shows a horizontal strip of sub channels inside a news list card and, on a tap, reloads the
 * hosting NewsListView with the chosen sub channel. setData must run first. It wires the
 * RecyclerView once, then either creates the ChannelAdapter or swaps that adapter's list in place.
 * The adapter keeps the selected index and sizes each label so that columnCount labels fill the
 * screen width. On a click it moves the highlight; when the list is fed by a ChannelNewsLoader
 * with sourceType 0, it also marks the loader's channel, logs the tap and hands a Bundle to
 * NewsListView.setParams.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.Channel;
import unnamed.ChannelFilterList;
import unnamed.ChannelNewsLoader;
import unnamed.EventReporter;
import unnamed.UserActionLogger;

public class ChannelSelectionCardView extends LinearLayout {
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;

  private boolean initialized = false;
  private ChannelFilterList filterList;
  private ChannelAdapter adapter;
  /**
   * Set by setData before any adapter exists, so the adapter's click handler can use it without a
   * null check.
   */
  NewsListView newsListView = null;

  public ChannelSelectionCardView(Context context) {
    super(context, null);
  }

  public ChannelSelectionCardView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public ChannelSelectionCardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Null arguments leave the card unchanged. The RecyclerView is looked up only on the first call,
   * so R.id.selection_view must already be inflated by then. Later calls reuse the same adapter
   * and replace its list, and selectedIndex keeps its old value.
   */
  public void setData(NewsListView newsListView, ChannelFilterList filterList) {
    if (newsListView == null || filterList == null) {
      return;
    }
    this.newsListView = newsListView;
    this.filterList = filterList;
    if (!initialized) {
      initialized = true;
      recyclerView = (RecyclerView) findViewById(R.id.selection_view);
      layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
    }
    if (this.adapter == null) {
      this.adapter = new ChannelAdapter(this.filterList.channels);
      recyclerView.setAdapter(adapter);
    } else {
      this.adapter.items = this.filterList.channels;
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * The highlight only moves for an index inside the current list. Before setData has built the
   * adapter, the call does nothing.
   */
  public void setSelectedItem(int index) {
    if (this.adapter != null) {
      if (index >= 0 && index < this.adapter.items.size()) {
        this.adapter.selectedIndex = index;
        this.adapter.notifyDataSetChanged();
      }
      recyclerView.smoothScrollToPosition(index);
    }
  }

  final class ChannelViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    TextView nameText;

    public ChannelViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      nameText = (TextView) itemView.findViewById(R.id.channel_name);
    }
  }

  final class ChannelAdapter extends RecyclerView.Adapter {

    // 选中的条目，此条目将被显示为不同的背景
    int selectedIndex = 0;

    List<Channel> items;
    /**
     * Horizontal space, in pixels, that the item labels cannot use. It is computed once per
     * adapter from dimension resources.
     */
    private int totalPadding = 0;
    private int columnCount = 4;

    public ChannelAdapter(List<Channel> items) {
      this.items = items;

      Resources rs = ChannelSelectionCardView.this.getResources();
      int cardPadding = rs.getDimensionPixelOffset(R.dimen.card_view_inner_padding);
      int subChannelOuterPadding = rs.getDimensionPixelOffset(R.dimen.sub_channel_outer_padding);
      int subChannelInnerPadding = rs.getDimensionPixelOffset(R.dimen.sub_channel_inner_padding);

      this.columnCount = rs.getInteger(R.integer.sub_channel_count);
      // The sum is two card paddings, two outer paddings, and an inner padding on both sides of
      // each column. For example, card 10, outer 8, inner 4 and 4 columns give 20 + 16 + 32 = 68
      // px.
      this.totalPadding =
          cardPadding * 2 + subChannelOuterPadding * 2 + subChannelInnerPadding * 2 * columnCount;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    /**
     * 必须先调用，之后才能调用onBindViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.particle_card_channel_item, parent, false);
      ChannelViewHolder viewHolder = new ChannelViewHolder(itemView);
      HipuApplication hipuApplication = HipuApplication.getInstance();
      // The width uses integer division. A 1080 px screen with 68 px of padding and 4 columns
      // gives (1080 - 68) / 4 = 253 px per label, so four labels span the usable width.
      int width = (hipuApplication.screenWidth - totalPadding) / columnCount;
      viewHolder.nameText.getLayoutParams().width = width;
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
      final Channel item = items.get(position);
      if (item == null) {
        return;
      }
      viewHolder.nameText.setText(item.name);
      // The selected label uses the view's selected state and white text; other labels use the app
      // accent color.
      boolean selected = selectedIndex == position;
      viewHolder.nameText.setSelected(selected);
      int accentColor = HipuApplication.getAccentColor(ChannelSelectionCardView.this.getContext());
      int color = selected ?
          ChannelSelectionCardView.this.getResources().getColor(R.color.particle_white) :
          accentColor;
      viewHolder.nameText.setTextColor(color);
      viewHolder.nameText.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // Notifying both the old and the new position rebinds just those two rows, so their
          // colors swap.
          notifyItemChanged(selectedIndex);
          selectedIndex = position;
          notifyItemChanged(selectedIndex);
          NewsListView listView = newsListView;
          Channel channel = item;
          // Other list sources only get the highlight change; no parameters are passed to the
          // list.
          if (listView.sourceType == 0 && listView.dataSource != null
              && listView.dataSource instanceof ChannelNewsLoader) {
            // currentChannel falls back to the loader's channel so that the tracking call below
            // can read a parent channel id.
            if (listView.currentChannel == null) {
              listView.currentChannel = ((ChannelNewsLoader) listView.dataSource).channel;
            }
            ChannelNewsLoader loader = (ChannelNewsLoader) listView.dataSource;
            if (loader.channel != null) {
              loader.channel.subChannelSelected = true;
            }
            // The bundle carries the parent channel id and a list holding at most one sub channel.
            Bundle bundle = new Bundle();
            bundle.putString("channelid", listView.channelId);
            List list = new ArrayList<>();
            // "-2" marks the entry that carries no sub channel
            if (!channel.id.equals("-2")) {
              list.add(channel);
            }
            bundle.putSerializable("subchannels", (Serializable) list);
            EventReporter.ActionSource actionSource = EventReporter.ActionSource.STREAM;
            AnalyticsTracker.trackStreamOpen(AnalyticsTracker.streamPageName,
                listView.currentChannel.id, channel.id);
            HipuApplication.getInstance();
            UserActionLogger.logEventWithField("navi_click_channel", "channel_id", channel.id);
            // Impressions are recorded before setParams receives the new bundle.
            listView.recordImpressions(true);
            listView.setParams(0, actionSource, bundle);
          }
        }
      });
    }
  }
}
