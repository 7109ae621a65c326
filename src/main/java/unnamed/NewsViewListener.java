/*
 * Turns a list of typed rows shown under an article into views: dividers, related news cards,
 * related channel cards and Facebook native ad cards. Rows come from the public items list; each
 * is a ListItem whose type ordinal doubles as the view type, so recycling keeps layouts of one
 * type together. Ad rows ask facebookAdCache for an ad at bind time, and onLoaded redraws the list
 * when the cache loads one. Clicks on related news go through relatedNewsClickListener to
 * itemListener, and parseChannels turns JSON into the ExploreChannel objects that channel rows
 * take as data.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.data.NewsTag;
import com.jalrelia.yidian.ui.comment.RelatedChannelCard;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnNews;
import com.jalrelia.yidian.ui.newslist.cardWidgets.FacebookNativeAdCardView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsViewListener extends BaseAdapter implements FacebookAdCache.AdLoadListener {
    private static final String TAG = NewsViewListener.class.getSimpleName();
    private LayoutInflater inflater;

    public GalriRenActivity activity;
    /**
     * Filled from outside; each entry's type picks the row layout and fixes the type of its data,
     * which getView casts without checks.
     */
    public ArrayList<ListItem<?>> items = new ArrayList<>();
    public NewsItem2 sourceArticle;

    public FacebookAdCache facebookAdCache;
    /**
     * Together with the source article id and the row position, keys the ad lookup in getView.
     */
    public String placementId;

    public ItemActionListener itemListener;
    private View.OnClickListener relatedNewsClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the related-news card carries this id; its tag holds the NewsItem2 set in
                // getView.
                case R.id.inflated_related_news_1:
                    NewsItem2 article = (NewsItem2) v.getTag();
                    if(article != null && !TextUtils.isEmpty(article.docId)) {
                        // A clicked article opens as quick view when it has at least one related
                        // tag; otherwise its own view type decides, so no tags and type QuickView
                        // gives true.
                        boolean isQuickView = (article.relatedTags != null && article.relatedTags.size() > 0) ? true : (article.viewType == NewsItem2.DisplayType.QuickView);
                        if (itemListener != null) {
                            String sourceId = sourceArticle.docId;
                            itemListener.onItemClick(article.docId, null, EventReporter.ActionSource.ARTICLE_QUICK_VIEW_RELATED_NEWS, article.newsTags, article.channelId, isQuickView);
                        }
                        UserActionLogger.logAppEvent("clickExpRecChnDoc");
                    }
                    break;

            }
        }
    };

    public NewsViewListener(GalriRenActivity parent) {
        activity = parent;
        inflater = LayoutInflater.from(parent);
    }

    @Override
    public Object getItem(int i) {
        return getListItem(i);
    }

    /**
     * Called when the ad cache reports a load; redrawing lets hidden ad rows pick up their ad.
     */
    @Override
    public final void onLoaded() {
        notifyDataSetChanged();
    }

    @Override
    public final void onError() {

    }

    public RelatedChannelCard.BookStateListener bookStateListener = new RelatedChannelCard.BookStateListener() {
        @Override
        public void onBookStateChanged() {

        }
    };

    public enum ItemType {
        RELATED_NEWS,
        RELATED_CHANNEL_NEWS,
        COMMENT,
        DIVIDER,
        EMPTY_COMMENT,
        LOADING,
        COMMENT_LOADING,
        LOADING_COMMENT_ERROR,
        FACEBOOK_AD_ONE_IMAGE,
        FACEBOOK_AD_BIG_IMAGE
    }


    public interface ItemActionListener {
        void onItemClick(String id, String channelName, EventReporter.ActionSource source, ArrayList<NewsTag> newsTags, String channelId, boolean isQuickView);
    }

    /**
     * Pairs a row type with its data; both are fixed once built.
     */
    public static final class ListItem<E> {
        public final ItemType type;
        public final E data;

        public ListItem(ItemType type, E data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public final String toString() {
            return "CommentViewItem{type=" + this.type + ", data=" + this.data + "}";
        }
    }

    public static final class DividerData {
        public String text;
        public int iconRes;
        public int extra;

        public DividerData(String t, int icon, int context) {
            text = t;
            iconRes = icon;
            extra = context;
        }
    }

    public static final class DividerHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    /**
     * Needs sourceArticle set, since its id is compared for every article; null input returns
     * null.
     */
    public final ArrayList<ExploreChannel> parseChannels(JSONArray data) {
        if (data == null) {
            return null;
        }
        ArrayList<ExploreChannel> results = new ArrayList<>(data.length());
        // Entries that fail to parse are skipped. A channel holding [A, source] keeps [A]; one
        // holding only [source] ends up empty and is left out, as is one with no articles.
        for (int i = 0; i < data.length(); ++i) {
            try {
                ExploreChannel channel = ExploreChannel.parse(data.getJSONObject(i));
                if (channel != null && channel.articles.size() > 0) {
                    // remove the sourceArticle from current channel
                    for (Iterator<NewsItem2> iterator = channel.articles.iterator(); iterator.hasNext(); ) {
                        NewsItem2 newsItem = iterator.next();
                        if (TextUtils.equals(newsItem.docId, sourceArticle.docId)) {
                            iterator.remove();
                        }
                    }


                    if (channel.articles.size() > 0) {
                        results.add(channel);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return results;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private ListItem<?> getListItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * One view type per enum value, matching the ordinals from getItemViewType, so a recycled view
     * always comes from a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int i) {
        return getListItem(i).type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = position;
        View view = convertView;
        ViewGroup viewGroup = parent;
        ListItem<?> item = getListItem(i);
        // Types without a case here get no binding, and convertView is returned as passed.
        switch (item.type) {
            case DIVIDER:
                if (view == null) {
                    view = inflater.inflate(R.layout.comment_view_divider, viewGroup, false);
                }
                 {
                    // The holder stored in the tag saves the lookups on reuse; because each view
                    // type recycles apart, a reused view here is always a divider layout.
                    DividerHolder holder = (DividerHolder) view.getTag();
                    if (holder == null) {
                        holder = new DividerHolder();
                        holder.titleView = (TextView) view.findViewById(R.id.title);
                        holder.iconView = (ImageView) view.findViewById(R.id.icon);
                        view.setTag(holder);
                    }
                     {
                        DividerData data = (DividerData) item.data;
                        holder.titleView.setText(data.text);
                        holder.iconView.setImageResource(data.iconRes);
                    }
                }
                break;

            case FACEBOOK_AD_ONE_IMAGE:
                if (view == null) {
                    view = inflater.inflate(R.layout.particle_card_news_fb_native_ad_oneimage, viewGroup, false);
                }
                FacebookNativeAdCardView nativeAdCardView = (FacebookNativeAdCardView) view;
                NewsItem2 adDataItem = (NewsItem2) item.data;
                FbNativeAd adData = (FbNativeAd) adDataItem.adData;
                // The ad is looked up on every bind by source article and position, so a recycled
                // row shows whatever the cache holds for its new position.
                NativeAd nativeAd = facebookAdCache.getNativeAd(placementId, sourceArticle.docId, position);
                if (nativeAd == null) {
                    nativeAdCardView.setVisibility(View.GONE);

                    // With no ad cached yet, the row is hidden and shrunk to 1 pixel high.
                    // onLoaded triggers a redraw once the ad arrives.
                    nativeAdCardView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                } else {
                    // Full size is set again because a recycled row may still carry the 1-pixel
                    // params of the empty case.
                    nativeAdCardView.setVisibility(View.VISIBLE);
                    nativeAdCardView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    nativeAdCardView.setItemData(adData, nativeAd, position, EventReporter.ActionSource.ARTICLE_QUICK_VIEW, adDataItem.imageWidth, adDataItem.imageHeight);
                }

                break;

            case RELATED_NEWS:
                ExploreCardRecChnNews news;
                if (view == null) {
                    view = inflater.inflate(R.layout.comment_view_particle_related_news, viewGroup, false);
                    // On first inflation the stub is replaced by the related-news card; a recycled
                    // row finds that card by its inflated id instead.
                    ViewStub viewStub = (ViewStub) view.findViewById(R.id.related_news_1);
                    viewStub.setLayoutResource(R.layout.explore_v3_particle_recommend_chn_rela_news);
                    news = (ExploreCardRecChnNews) viewStub.inflate();
                } else {
                    news = (ExploreCardRecChnNews) view.findViewById(R.id.inflated_related_news_1);
                }

                NewsItem2 articleData = (NewsItem2) item.data;
                if (news != null) {
                    news.setData(articleData);
                    // The tag carries the article to relatedNewsClickListener, which reads it on
                    // click.
                    news.setTag(articleData);
                    news.setOnClickListener(relatedNewsClickListener);
                }


                break;

            case RELATED_CHANNEL_NEWS:
                RelatedChannelCard relatedChannelCard;
                if (view == null) {
                    view = inflater.inflate(R.layout.comment_view_particle_related_channel, viewGroup, false);
                }
                relatedChannelCard = (RelatedChannelCard) view;
                // Listeners and data are set on every bind, as the card may be a recycled one from
                // another position.
                relatedChannelCard.setBookStateChagneListener(bookStateListener);
                relatedChannelCard.setDelegate(itemListener);
                relatedChannelCard.setData(inflater, (ExploreChannel) item.data, sourceArticle.docId, position);

                break;

            default:
                new StringBuilder("Cannot render Type:").append(item.type);
                break;
        }
        return view;
    }
}
