package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;

import java.util.LinkedList;

import unnamed.Channel;
import unnamed.Channel2;
import unnamed.ChannelManager;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UserChannelConfig;

/**
 * Horizontal strip of channels the server promotes, each with a follow button that follows or
 * unfollows it (PromoteChannelClickListener).
 */
public class PromoteChannelListCardView extends LinearLayout {
  private RecyclerView recyclerView;
  private ChannelAdapter adapter;
  UserChannelConfig userChannelConfig;

  public PromoteChannelListCardView(Context context) {
    super(context);
  }

  public PromoteChannelListCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setData(LinkedList<Channel2> channels) {
    // the follow state is read from the current user's channels each time the card is bound
    userChannelConfig = SessionManager.getInstance().getCurrentUserData();
    if (recyclerView == null) {
      recyclerView = (RecyclerView) findViewById(R.id.channel_recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }
    if (adapter == null) {
      adapter = new ChannelAdapter(channels);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.channels = channels;
      adapter.notifyDataSetChanged();
    }
  }

  final class ChannelAdapter extends RecyclerView.Adapter<ViewHolder> {
    LinkedList<Channel2> channels;

    ChannelAdapter(LinkedList<Channel2> channels) {
      this.channels = channels;
    }

    @Override
    public int getItemCount() {
      return channels == null ? 0 : channels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.particle_card_promote_channel_item, parent, false);
      return new ViewHolder(itemView, PromoteChannelListCardView.this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      Channel2 channel = channels.get(position);
      holder.image.setImageUrl(channel.imageUrl, 0, false);
      holder.title.setText(channel.title);
      holder.followButton.setSelected(channel.subscription != null
          && userChannelConfig.containsChannel(channel.subscription));
      holder.followButton.setOnClickListener(new PromoteChannelClickListener(holder, channel, position));
    }
  }

  static final class ViewHolder extends RecyclerView.ViewHolder {
    final PromoteChannelListCardView owner;
    final YdNetworkImageView image;
    final TextView title;
    final TextView followButton;
    // the follow or unfollow result redraws the strip, a failure is told to the user
    final ChannelManager.ChannelOpCallback callback = new ChannelManager.ChannelOpCallback() {
      @Override
      public void onResult(int result, Channel... channels) {
        onDone(result);
      }

      @Override
      public void onResult(int result, String... ids) {
        onDone(result);
      }
    };

    ViewHolder(View itemView, PromoteChannelListCardView owner) {
      super(itemView);
      this.owner = owner;
      image = (YdNetworkImageView) itemView.findViewById(R.id.news_image);
      title = (TextView) itemView.findViewById(R.id.channel_name);
      followButton = (TextView) itemView.findViewById(R.id.subscribeBtn);
    }

    private void onDone(int result) {
      if (result == 0) {
        if (owner.adapter != null) {
          owner.adapter.notifyDataSetChanged();
        }
      } else {
        ToastUtil.showToast(R.string.operation_fail, false);
      }
    }
  }
}
