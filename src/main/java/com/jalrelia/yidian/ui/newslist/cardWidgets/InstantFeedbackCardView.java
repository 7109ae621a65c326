/*
 * Shows a horizontal carousel of recommended news items inside the feed, built on
 * NewsBaseCardView. setData wires the RecyclerView once, creates or refills a NewsCarouselAdapter
 * with the given LinkedList, and plays a slide-in animation when its key matches the static
 * pendingAnimationKey. Each item is an ExploreCardRecChnNews card. Tapping it opens
 * GalriRenActivity for that document, and its image callback asks the owning NewsListView to
 * reload with the item's docId as source.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnNews;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.util.LinkedList;

import unnamed.EventReporter;
import unnamed.NewsItem2;

public class InstantFeedbackCardView extends NewsBaseCardView {
  private boolean initialized = false;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private NewsCarouselAdapter adapter;

  public InstantFeedbackCardView(Context context) {
    super(context, null);
  }

  public InstantFeedbackCardView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public InstantFeedbackCardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Dropping the adapter makes the next setData build and attach a new one instead of refilling
   * the old list.
   */
  @Override
  public final void recycle() {
    super.recycle();
    if (adapter != null) {
      adapter = null;
    }
  }

  // key参数用来标记instant feedback的卡片是否需要滑入动画。
  public static String pendingAnimationKey = "";

  /**
   * The key check uses a field shared by every instance. The first card whose setData sees a
   * matching key animates and resets the field, so the animation plays once even if several cards
   * carry that key. listView and items are taken without null checks, and cardMask is looked up
   * only on the first call.
   */
  public void setData(NewsListView newsListView, LinkedList<NewsItem2> items, int position, String key) {
    this.listView = newsListView;
    if (!initialized) {
      initialized = true;
      recyclerView = (RecyclerView) this.findViewById(R.id.instant_recycler_view);
      layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      cardMask = findViewById(R.id.card_mask);
    }
    if (adapter == null) {
      adapter = new NewsCarouselAdapter(items);
      recyclerView.setAdapter(adapter);
    } else {
      // Replacing the list keeps the adapter attached to the same RecyclerView and then rebinds
      // every row.
      adapter.items = items;
      adapter.notifyDataSetChanged();
    }
    if (pendingAnimationKey.equals(key)) {
      Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right_long);
      startAnimation(animation);
      pendingAnimationKey = "";
    }
  }

  final class NewsCarouselAdapter extends RecyclerView.Adapter {
    LinkedList<NewsItem2> items;

    @Override
    public int getItemCount() {
      return items.size();
    }

    public NewsCarouselAdapter(LinkedList<NewsItem2> items) {
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.particle_card_news_carousel_item, parent, false);
      return new NewsCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      NewsCardViewHolder viewHolder = (NewsCardViewHolder) holder;
      final NewsItem2 item = items.get(position);

      ExploreCardRecChnNews card = viewHolder.cardView;
      // A null entry leaves the recycled card showing whatever it held before.
      if (item == null) {
        return;
      }
      // Once the image has loaded, the owning list reloads, using this item's docId as the source.
      card.setDelegate(new YdNetworkImageView.Delegate() {
        @Override
        public void onImageLoaded() {
          if (InstantFeedbackCardView.this.listView != null) {
            InstantFeedbackCardView.this.listView.reloadWithSource(item.docId);
          }
        }
      });
      // The delegate is set before setData, so it is already in place when setData runs.
      card.setData(item, 13, false, false);
      card.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getContext(), GalriRenActivity.class);
          intent.putExtra("docid", item.docId);
          intent.putExtra("meta", item.meta);
          intent.putExtra("source_type", 6);
          intent.putExtra("action_source", EventReporter.ActionSource.INSTANCE_FEEDBACK);
          intent.putExtra("actionBarTitle",
              HipuApplication.getInstance().getString(R.string.main_page_channel));
          // Web items also get quick_view set to false; other types send no such extra.
          if (item.viewType == NewsItem2.DisplayType.Web) {
            intent.putExtra("quick_view", false);
          }
          // The context is cast to Activity without a check, so this card must be created with an
          // Activity context.
          Activity activity = (Activity) getContext();
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
          // Impressions are recorded after the new screen has been started, passing false here
          // where the channel strip passes true.
          if (InstantFeedbackCardView.this.listView != null) {
            InstantFeedbackCardView.this.listView.recordImpressions(false);
          }
        }
      });
    }
  }

  final class NewsCardViewHolder extends RecyclerView.ViewHolder {
    ExploreCardRecChnNews cardView;

    public NewsCardViewHolder(View itemView) {
      super(itemView);
      // The item layout's root view must itself be an ExploreCardRecChnNews, since it is cast
      // directly.
      cardView = (ExploreCardRecChnNews) itemView;
    }
  }
}
