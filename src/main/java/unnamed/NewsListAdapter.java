/*
 * Supplies a list view with rows for news, video, channel, feedback and Facebook native ad cards.
 * notifyDataSetChanged rebuilds the rows from the data provider and records each ad slot in
 * cardStates. It then has fillAdCards take ads from FacebookAdCache and keeps an ad row only once
 * its slot holds an ad. When a placement later calls onLoaded or onError, the fill pass runs
 * again, and the rows are rebuilt if any slot gained an ad. getView picks a layout for each row
 * from its cardState and binds the row's data into it.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.NewsListView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.FacebookNativeAdCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.InstantFeedbackCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.MultiImageNewsCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBaseCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBeautyCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBigImageCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsNoImageCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsSmallImageCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewslistCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewslistHeaderView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.PromoteChannelListCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.VideoCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.NewsItem2.ArticleType;
import unnamed.NewsItem2.ViewType;

public class NewsListAdapter extends BaseAdapter implements FacebookAdCache.AdLoadListener {
    private static final String TAG = NewsListAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    /**
     * Source of the news list. While it is null, getCount reports 0 and each rebuild clears items.
     */
    public NewsList dataProvider = null;
    /**
     * Rows shown by the list, replaced as a whole on each rebuild. getItem, getView and
     * containsCard all index into it.
     */
    private ArrayList<CardItem> items = new ArrayList<>();

    private Runnable pendingTask;

    /**
     * Receives refresh-divider and video clicks through the two click listener classes. It may be
     * null, and then those clicks do nothing except the refresh tracking call.
     */
    public OnCardActionListener listener;

    public boolean hasMore = false;
    /**
     * Passed to FeedItemBuilder.buildItems on every rebuild.
     */
    public boolean adsEnabled = true;

    NewsListView listView = null;

    /**
     * channelType decides showRelated in bindCard. channelId is passed to every bound card view.
     */
    public int channelType = -1;
    public String channelId = null;

    /**
     * actionSource and sourceTag are handed to the Facebook ad card views when they bind.
     */
    public EventReporter.ActionSource actionSource;

    public String sourceTag = null;
    public boolean stickyDateEnabled = false;

    public interface OnCardActionListener {
        public void onItemClick2(String docId, String fromId);
        public void onRefreshClick();
    }

    private HashMap<String, NativeAdsManager> adsManagers = new HashMap<>();

    public NewsListAdapter(NewsListView listView) {
        inflater = LayoutInflater.from(listView.getContext());
        this.listView = listView;
        dataProvider = null;
    }

    /**
     * Called by the ad cache for placements this adapter registered with in fillAdCards. The rows
     * are rebuilt only if a waiting slot actually got an ad, so a slot that only gives up causes
     * no refresh.
     */
    @Override
    public final void onLoaded() {
        if (fillAdCards()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Runs the same fill pass as onLoaded, and again only a newly filled slot triggers a rebuild.
     */
    @Override
    public final void onError() {
        if (fillAdCards()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Record for one ad slot, kept across rebuilds. filled means the slot is settled: either
     * nativeAd, sourceCard and cardType hold the chosen ad, or the slot gave up and nativeAd stays
     * null. cards holds the candidate ad entries, tried in order.
     */
    static final class CardState {
        public boolean filled = false;
        public ViewType cardType = ViewType.CARD_UNKNOWN;
        public FeedItem sourceCard = null;
        public Object nativeAd = null;
        /**
         * Wraps a single ad in a one-element list, so fillAdCards treats both kinds of slot alike.
         */
        public CardState(FeedItem card) {
            cards = new LinkedList<FeedItem>();
            cards.add(card);
        }
        /**
         * Stores the given list itself as the candidates.
         */
        public CardState(List<FeedItem> cards) {
            this.cards = cards;
        }
        List<FeedItem> cards;
    };

    /**
     * Ad slots keyed by FbNativeAd uuid or AdList listId. Entries are only ever added, so a filled
     * slot keeps the same ad on every later rebuild.
     */
    HashMap<String, CardState> cardStates = new HashMap<String, CardState>();

    @Override
    public void notifyDataSetChanged() {
        if (dataProvider != null) {
            if (dataProvider != null && listView != null) {
                final List<NewsItem2> newslist = dataProvider.getNewsList();
                // Once the provider has news, the application's imei value is consumed. With a
                // non-negative session sequenceNum, the provider item matching it is removed. Both
                // values are then reset, so this happens only once.
                if (newslist != null && ! newslist.isEmpty()) {
                    final String imei = HipuApplication.getInstance().imei;
                    if (SessionManager.getInstance().sequenceNum >= 0 && imei != null) {
                        dataProvider.removeItem(imei);
                    }
                    HipuApplication.getInstance().imei = null;
                    SessionManager.getInstance().sequenceNum = -1;
                }
            }
            // Rows are rebuilt from scratch, so ad rows come back unfilled and are patched from
            // cardStates below.
            items = FeedItemBuilder.buildItems(dataProvider.getNewsList(), adsEnabled);
        } else {
            items.clear();
        }

        if (listView != null && items != null) {
            // --- Task 1: find all ad cards ---
            for (Iterator<CardItem> it = items.iterator(); it.hasNext(); ) {
                CardItem item = it.next();

                if (item == null) {
                    continue;
                }

                if (item.cardType == ArticleType.AD_FB_NATIVE) {
                    FbNativeAd ad = (FbNativeAd)item.extraInfo;
                    // A slot is created only for a key not seen before, which keeps any ad already
                    // assigned to it.
                    if (! cardStates.containsKey(ad.uuid)) {
                        cardStates.put(ad.uuid, new CardState(ad));
                    }
                } else if (item.cardType == ArticleType.AD_LIST) {
                    AdList list = (AdList)item.extraInfo;
                    // An ad list with no candidates can never be filled, so its row is dropped
                    // right away.
                    if (list.items == null || list.items.size() == 0) {
                        it.remove();
                        continue;
                    }
                    if (! cardStates.containsKey(list.listId)) {
                        cardStates.put(list.listId, new CardState(list.items));
                    }
                }
            }

            // Runs before Task 2, so slots created just now can take ads already sitting in the
            // cache.
            fillAdCards();

            // --- Task 2: fill all ads for current view ---
            for (Iterator<CardItem> it = items.iterator(); it.hasNext(); ) {
                CardItem item = it.next();
                if (item == null)
                    continue;
                CardState state = null;

                if (item != null && item.cardType == ArticleType.AD_FB_NATIVE) {
                    FbNativeAd ad = (FbNativeAd)item.extraInfo;
                    if (cardStates.containsKey(ad.uuid)) {
                        state = cardStates.get(ad.uuid);
                    }
                } else if (item != null && item.cardType == ArticleType.AD_SOLO_NATIVE) {
                    // solo native ads are never filled, so the card is dropped
                } else if (item != null && item.cardType == ArticleType.AD_LIST) {
                    AdList list = (AdList)item.extraInfo;
                    if (cardStates.containsKey(list.listId)) {
                        state = cardStates.get(list.listId);
                    }
                } else {
                    // Rows that are not ads are left untouched.
                    continue;
                }

                // An ad item survives only if its slot holds a real ad. Slots that are still
                // waiting, or that gave up, lose their item for this rebuild. A waiting slot's
                // item returns on the rebuild after onLoaded fills it.
                if (state != null && state.filled) {
                    // A slot that gave up is filled but has no ad, so it fails this check and
                    // loses its row.
                    if (state.cardType != ViewType.CARD_UNKNOWN && state.nativeAd != null && state.sourceCard != null) {
                        // The row takes the chosen candidate and ad. Its cardState then selects
                        // the ad layout in getView.
                        item.extraInfo = state.sourceCard;
                        item.data = state.nativeAd;
                        item.cardState = state.cardType;
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Used by bindCard, where NEWS and ADVERTISE rows count as one group when deciding whether a
     * row starts a new run.
     */
    private static boolean isNewsOrAd(ArticleType type) {
        return type == ArticleType.ADVERTISE || type == ArticleType.NEWS;
    }

    @Override
    public int getCount() {
        // Reports 0 whenever there is no provider.
        return dataProvider == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside items yields null instead of throwing, and getView turns that into
        // the empty placeholder.
        Object item = null;
        try {
            item = items.get(position);
        } catch (IndexOutOfBoundsException e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ordinal of the row's ViewType. getViewTypeCount returns the number of
        // ViewType values, so every ordinal is in range and the list recycles views only within
        // one type.
        return items.get(position).cardState.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CardItem item = (CardItem) getItem(position);

        View view = null;
        if (item == null) {
            view = createEmptyView(parent);
            return view;
        }

        // A recycled card view has its height set back to WRAP_CONTENT before it is rebound, so a
        // height set on it earlier does not carry over.
        if(convertView != null && convertView instanceof NewsBaseCardView) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Each branch inflates its layout only when no recycled view is offered. The cast relies
        // on convertView coming from a row of the same view type, which getItemViewType provides.
        if (item.cardState == ViewType.NEWS_NO_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_item_text, parent, false);
            }
            view = convertView;
            bindCard((NewsNoImageCardView) view, position, item);
        } else if (item.cardState == ViewType.NEWS_ONE_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_item, parent, false);
            }
            view = convertView;
            bindCard((NewsSmallImageCardView) view, position, item);
        } else if (item.cardState == ViewType.NEWS_MULTI_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_item_imgline, parent, false);
            }
            view = convertView;
            bindCard((MultiImageNewsCardView) view, position, item);
        } else if (item.cardState == ViewType.NEWSLIST_NO_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_newslist_item_text, parent, false);
            }
            view = convertView;
            bindCard((NewsNoImageCardView) view, position, item);
        } else if (item.cardState == ViewType.NEWSLIST_ONE_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_newslist_item, parent, false);
            }
            view = convertView;
            bindCard((NewsSmallImageCardView) view, position, item);
        }  else if (item.cardState == ViewType.NEWSLIST) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_newslist, parent, false);
            }
            view = convertView;
            NewslistCardView card = (NewslistCardView) view;
            card.setItemData(item, position);
        } else if (item.cardState == ViewType.NEWSLIST_HEADER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_newslist_header, parent, false);
            }
            view = convertView;
            NewslistHeaderView card = (NewslistHeaderView) view;
            card.setItemData(item, position);
        } else if (item.cardState == ViewType.NEWSLIST_FOOTER) {
            // Footer rows get their layout but no data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_newslist_footer, parent, false);
            }
            view = convertView;
        } else if (item.cardState == ViewType.NEWS_BIG_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_item_bigimage, parent, false);
            }
            view = convertView;
            bindCard((NewsBigImageCardView) view, position, item);
        } else if (item.cardState == ViewType.NEWS_BEAUTY_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_item_beauty, parent, false);
            }
            view = convertView;
            bindCard((NewsBeautyCardView) view, position, item);
        } else if (item.cardState == ViewType.LOADING_FOOTER) {
            // The footer text is set, and the footer handed to the list view, only when a new view
            // is inflated. A recycled footer view is returned as it is.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_news_item_footer_layout, parent, false);

                TextView footer = (TextView)convertView.findViewById(R.id.footer);
                footer.setText(item.text);
                listView.setFooterView(footer);
            }
            view = convertView;

        } else if (item.cardState == ViewType.PROMOTE_CHANNEL_LIST) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_channel_list, parent, false);
            }
            view = convertView;
            final PromoteChannelListCardView channelListCardView = (PromoteChannelListCardView)view;
            channelListCardView.setData(((PromoteChannelCarousel)item.data).promoteChannels);

        } else if (item.cardState == ViewType.REFRESH_DIVIDER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.refresh_divider, parent, false);
            }
            view = convertView;
            // A new listener is attached on every bind, replacing the previous one.
            view.setOnClickListener(new NewsListAdapter$1(this));
        } else if (item.cardState == ViewType.INSTANT_FEEDBACK) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_instant_feedback, parent, false);
            }
            view = convertView;
            final InstantFeedbackCardView card = (InstantFeedbackCardView)view;
            final InstantFeedbackCard info = (InstantFeedbackCard)item.data;
            // The card receives the feedback object's hash code as a string, along with its
            // documents and position.
            card.setData(listView, info.documents, position, String.valueOf(info.hashCode()));
        } else if (item.cardState == ViewType.VIDEO) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_video, parent, false);
            }
            view = convertView;
            boolean openDirectly = "-999".equals(channelId);
            final VideoCardView card = (VideoCardView)view;
            final VideoItem video = (VideoItem)item.extraInfo;
            card.setItemData(listView, video, position, openDirectly);
            // Clicks anywhere on the card go to the listener. The row is kept as the card's tag.
            view.setOnClickListener(new NewsListAdapter$2(this, video));
            card.setTag(item);

        } else if (item.cardState == ViewType.AD_FB_NATIVE_ONE_IMAGE ) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_fb_native_ad_oneimage, parent, false);
            }
            view = convertView;
            FacebookNativeAdCardView card = (FacebookNativeAdCardView)view;
            // The card gets the slot's chosen candidate and ad, which Task 2 stored in extraInfo
            // and data, plus the adapter's actionSource, channelId and sourceTag.
            card.setItemData((FbNativeAd) item.extraInfo, (NativeAd) item.data,
                    position, actionSource, channelId, sourceTag);

        } else if (item.cardState == ViewType.AD_SOLO_NATIVE_ONE_IMAGE) {
            // TODO: ViewType.AD_SOLO_NATIVE
            view = convertView;
        } else if (item.cardState == ViewType.AD_FB_NATIVE_BIG_IMAGE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.particle_card_news_fb_native_ad_bigimage, parent, false);
            }
            view = convertView;
            FacebookNativeAdCardView card = (FacebookNativeAdCardView)view;
            card.setItemData((FbNativeAd) item.extraInfo, (NativeAd) item.data,
                    position, actionSource, channelId, sourceTag);

        } else if (item.cardState == ViewType.AD_SOLO_NATIVE_BIG_IMAGE) {
            // TODO: ViewType.AD_SOLO_NATIVE
            view = convertView;
        } else {
            view = convertView;
        }

        // Ensures that every path returns a non-null view.
        if (view != null) {
            return view;
        } else {
            return createEmptyView(parent);
        }
    }

    /**
     * Builds a transparent row one pixel high, used for positions with no item or with no layout.
     * Each call logs error_getEmptyView.
     */
    private static View createEmptyView(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setBackgroundColor(parent.getResources().getColor(R.color.transparent));
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));

        parent.getContext();
        UserActionLogger.logEvent("error_getEmptyView");

        return view;
    }

    private void bindCard(NewsBaseCardView view, int position, CardItem item) {
        // Related content is shown for every channelType except 9, 13 and 15.
        final boolean showRelated = channelType != 9 && channelType != 13 && channelType != 15;
        final NewsListView lv = listView;

        final boolean firstInList;
        // At position 0 the row always starts a run.
        if (position == 0){
            // first item
            firstInList = true;
        } else {
            CardItem item1 = (CardItem) getItem(position);
            CardItem item0 = (CardItem) getItem(position - 1);
            // A row starts a run when its ArticleType differs from the previous row's, unless both
            // are NEWS or ADVERTISE. For example, NEWS after AD_LIST gives true, NEWS after
            // ADVERTISE gives false, and NEWS after NEWS gives false.
            firstInList = (!isNewsOrAd(item1.cardType) || !isNewsOrAd(item0.cardType)) &&
                          (item1.cardType != item0.cardType );
        }

        view.setItemData(lv, position, item, firstInList, showRelated, true, channelId, channelType);
        // The row is kept as the view's tag.
        view.setTag(item);
    }

    /**
     * Reports whether a row whose NewsItem2 docId equals docId lies in the scanned index range. A
     * null items or docId gives false.
     */
    public final boolean containsCard(String docId, int first, int last) {
        if (items == null || docId == null) {
            return false;
        }

        // last of -1 is first turned into size-1, and a negative result becomes 0. So for an empty
        // list the range is empty and the result is false.
        if (last == -1) {
            last = items.size() - 1;
        }

        if (last < 0) {
            last = 0;
        }

        // The scan covers indexes first up to, but not including, last.
        for (int i = first; i < last; ++i) {
            // A row whose data is not a NewsItem2, or an index outside items, throws here and is
            // skipped.
            try {
                final CardItem item = items.get(i);
                if (item != null && TextUtils.equals(docId, ((NewsItem2)item.data).docId)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Drops pending cards and any posted task, then, unless offline, cancels every queued prefetch
     * request. A failure there is only printed, so isLoading is always cleared.
     */
    public final void reset() {
        pendingCards = null;

        if (pendingTask != null) {
            listView.removeCallbacks(pendingTask);
        }

        final ResourcePrefetcher prefetcher = ResourcePrefetcher.getInstance();
        if (! prefetcher.offline) {
            try {
                prefetcher.ready = true;
                prefetcher.cache.cancelAll(new ResourcePrefetcher$1(prefetcher));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isLoading = false;
    }

    /**
     * Both fields are volatile, so these writes are visible to other threads that read them.
     */
    private volatile boolean isLoading = false;
    private volatile ArrayList<NewsItem2> pendingCards = null;

    /**
     * Tries to settle every unsettled ad slot. For each slot it walks the candidates in order,
     * skips non-Facebook entries and placements whose loader has failed, and asks the first
     * remaining placement for its next ad. That placement alone decides the pass: with an ad the
     * slot is filled, and without one the slot keeps waiting.
     */
    private boolean fillAdCards() {
        boolean dataSetRefreshed = false;

        for (Map.Entry<String, CardState> entry : cardStates.entrySet()) {
            boolean filled = false;

            CardState state = entry.getValue();

            // Settled slots, whether filled or given up, are never retried.
            if (state.filled) {
                continue;
            }

            if (state == null || state.cards == null || state.cards.size() == 0) {
                continue;
            }

            FacebookAdCache adCache = FacebookAdCache.getInstance();
            int i = 0;
            for (i = 0; i < state.cards.size(); ++i) {
                FeedItem card = state.cards.get(i);
                // Candidates of other types are passed over.
                if (card.type == ArticleType.AD_FB_NATIVE) {
                    FbNativeAd fbAd = (FbNativeAd) card;

                    // A placement missing from the cache gives a null loader and a null ad, so it
                    // ends the search with the slot still waiting.
                    PlacementAdLoader loader = adCache.placements.containsKey(fbAd.placementId)?
                            adCache.placements.get(fbAd.placementId) : null;
                    // A placement whose loader failed is skipped, and the next candidate is tried.
                    if (loader != null && loader.loadFailed) {
                        continue;
                    }

                    NativeAd nativeAd = adCache.placements.containsKey(fbAd.placementId)?
                           adCache.placements.get(fbAd.placementId).nextAd() : null;

                    if (nativeAd != null) {
                        filled = true;
                        state.nativeAd = nativeAd;
                        state.sourceCard = card;
                        // displayType 2 picks the big-image ad layout. 1 and every other value
                        // pick the one-image layout.
                        switch (((FbNativeAd) card).displayType) {
                            case 1:
                                state.cardType = ViewType.AD_FB_NATIVE_ONE_IMAGE;
                                break;
                            case 2:
                                state.cardType = ViewType.AD_FB_NATIVE_BIG_IMAGE;
                                break;
                            default:
                                state.cardType = ViewType.AD_FB_NATIVE_ONE_IMAGE;
                                break;
                        }
                        state.filled = true;
                    }
                    // the first placement that has not failed decides, whether or not its ad is ready
                    break;
                }
            }

            // Example: candidates A (failed) and B (no ad yet). A is skipped, B breaks the loop at
            // i=1, and since 1 is not 2 the slot keeps waiting. If B had failed too, i would reach
            // 2 and the slot would give up.
            if (! filled) {
                // every placement was checked without success: give up on this card
                if (i == state.cards.size()) {
                    state.filled = true;
                }
                // A slot that is still waiting registers this adapter with every placement, so
                // onLoaded runs when one of them delivers. A slot that gave up passes null
                // instead.
                for (FeedItem item : state.cards) {
                    if (item.type == ArticleType.AD_FB_NATIVE) {
                        FbNativeAd fbAd = (FbNativeAd) item;
                        adCache.addListener(fbAd.placementId, state.filled ? null : this);
                    }
                }
            } else {
                // Only slots that gained an ad in this pass set the result.
                dataSetRefreshed = true;
            }
        }

        // True only if some slot gained an ad in this pass. A slot that gave up does not count.
        return dataSetRefreshed;
    }
}
