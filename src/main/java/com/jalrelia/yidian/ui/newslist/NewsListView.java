/*
 * Shows a news feed in a ListView whose rows come from a NewsList source that setParams picks from
 * an integer source type and a Bundle. setParams builds the adapter and scroll listener once,
 * gives the source to the adapter and starts loading with this view as listener, so pages come
 * back through onResult, which waits until the list is settled before updating the footer, toasts
 * and StatusListener. A long press stores selectedNews and longPressedView, which the popup's
 * share, like and dislike actions and onClick then read. Attach and detach toggle the source's
 * suspended flag and the EventBus registration that feeds the onEventMainThread handlers.
 */
package com.jalrelia.yidian.ui.newslist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.data.NewsTag;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.content.SlideViewActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.newslist.cardWidgets.ChannelSelectionCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.CurLocSelectionCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.FacebookNativeAdCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.InstantFeedbackCardView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.NewsBaseCardView;
import com.jalrelia.yidian.ui.search.SearchChannelActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;
import com.galriren.ui.RoundCornerTextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import unnamed.AdCard;
import unnamed.AnalyticsTracker;
import unnamed.BaseCard;
import unnamed.BaseItem;
import unnamed.CardItem;
import unnamed.Channel;
import unnamed.ChannelFilterList;
import unnamed.ChannelListItem;
import unnamed.ChannelManager;
import unnamed.ChannelNewsListRequest;
import unnamed.ChannelNewsLoader;
import unnamed.ChannelSubscription;
import unnamed.ContactInfo;
import unnamed.CountedItem;
import unnamed.CreateChannelTask;
import unnamed.DocNewsList;
import unnamed.EmptyNewsList;
import de.greenrobot.event.EventBus;
import unnamed.EventReporter;
import unnamed.EventReporter.ActionSource;
import unnamed.EventReporter.EventName;
import unnamed.FtueManager;
import unnamed.HeaderItem;
import unnamed.HotNewsLoader;
import unnamed.ImageItem;
import unnamed.InstantFeedbackCard;
import unnamed.JsonUtil;
import unnamed.KeywordNewsLoader;
import unnamed.LikeNewsRequest;
import unnamed.LogContext;
import unnamed.LogEvent;
import unnamed.NegativeFeedbackRequest;
import unnamed.NetworkUtil;
import unnamed.NewsCache;
import unnamed.NewsItem2;
import unnamed.NewsItem2.ArticleType;
import unnamed.NewsItem2.ViewType;
import unnamed.NewsList;
import unnamed.NewsListAdapter;
import unnamed.NewsShareInfo;
import unnamed.PictureItem;
import unnamed.PopularNewsList;
import unnamed.PopupWindowManager;
import unnamed.ReportLogWriter;
import unnamed.SessionManager;
import unnamed.SourceNewsList;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TextCard;
import unnamed.TimeFormatUtil;
import unnamed.ToastUtil;
import unnamed.TopicNewsList;
import unnamed.UserActionLogger;
import unnamed.VideoItem;
import unnamed.VideoItem2;
import unnamed.ViewHelper;

/**
 * The view is its own click listener for the dislike dialog's tag and button views, the adapter's
 * card-action listener (onRefreshClick, onItemClick2) and the result listener that setParams
 * passes to dataSource.load.
 */
public class NewsListView extends ListView implements View.OnClickListener, NewsListAdapter.OnCardActionListener,
		NewsList.ResultListener {
	private static final String TAG = NewsListView.class.getSimpleName();

	/**
	 * Guards the one-time setup in setParams: adapter, item click and scroll listeners, header
	 * card and sticky divider. scrollToTop sets it back to false, so the next setParams call runs
	 * that setup again and builds a new adapter. onResult also reads it.
	 */
	private boolean headerInitialized = false;
	private CurLocSelectionCardView curLocCard;
	private ChannelSelectionCardView channelSelectionCard;

	/**
	 * Defaults that hold until setParams copies the real density and width from the application's
	 * display metrics.
	 */
	float density = 1;
	int screenWidth = 480;
	public NewsListAdapter adapter;

	private ActionSource actionSource;

	public View dateDivider = null;

	TextView stickyDate = null;
	TextView stickyDateText = null;
	public boolean detached = false;
	boolean stickyDateEnabled = false;

	TextView footerView = null;

	/**
	 * Integer.MIN_VALUE means "not set yet". setHeaderOffset always applies its first call, and
	 * onMeasure records the divider's size only on the first measure after it exists.
	 */
	int headerOffset = Integer.MIN_VALUE;
	int headerWidth = Integer.MIN_VALUE;
	int headerHeight = Integer.MIN_VALUE;

	String lastHeaderText = null;
	String channelName = null;
	public String channelId;
	boolean showRoleTip = false;
	/**
	 * Recomputed in setParams as showFooter, except for source type 15 where it is false. It is
	 * handed to the adapter as hasMore.
	 */
	boolean canLoadMore = true;
	public boolean showFooter = true;

	private boolean curLocEnabled = false;

	/**
	 * Set the first time the list comes to rest with a row other than the first at the top. It is
	 * not reset in this class, so the stream-scroll event is reported at most once for this view.
	 */
	boolean hasScrolled = false;
	/**
	 * Kept at -1 by the code here.
	 */
	int pendingPosition = -1;

	private DateDividerChangeListener dateDividerListener = null;
	public interface DateDividerChangeListener {
	}

	private StatusListener statusListener = null;
	private SearchErrorListener searchErrorListener;
	public Dialog coachDialog;
	public ImageView imageView;
	private AlertDialog dislikeDialog;
	public int sourceType = -1;
	private String keywords = null;
	private String wordId = null;
	private String sourceName = null;

	private TextView dislikeButton;
	private BeforeRefreshListener beforeRefreshListener;
	private Bundle params = null;
	private String actionBarTitle = null;

	public NewsList dataSource = null;
	public boolean loadContentWhenInit = true;
	// set once the list's first data load was asked for (NewsListFragment.initData)
	public boolean initialized = false;
	public InitListener initListener;
	// set while the fragment that holds the list is stopped
	public boolean stopped = false;

	public interface InitListener {
		void onInit(NewsListView view);
	}

	Handler handler = new Handler(Looper.myLooper());
	String ptTag = null;

	/**
	 * Highest last-visible position seen when scrolling stops. recordImpressions walks backwards
	 * from it, and a channel-change report that found a news card resets it to -1.
	 */
	int lastReachedPosition = -1;
	private KeywordChannelNameListener keywordChannelNameListener;
	private SearchHintListener searchHintListener;
	private HashMap<String, Set<String>> channelDocIds = new HashMap<String, Set<String>>();
	ArrayList<CardItem> itemList = new ArrayList<CardItem>();
	private List<Channel> subChannels;
	private NewsItem2 selectedNews;
	private ImageView favorButton;
	private View longPressedView;
	private int lastIndex = -1;
	private List<NewsTag> dislikeTags = new ArrayList<NewsTag>();
	public Channel currentChannel = null;

	/**
	 * Doc ids already counted by countViewedDocs, sized up front for 3000 entries. viewedCount
	 * grows by one per new id; attachedViewedCount is the value of viewedCount when the view was
	 * last attached.
	 */
	HashSet<String> viewedDocIds = new HashSet<String>(3000);
	int viewedCount = 0;
	int attachedViewedCount = 0;

	/**
	 * Requests sent from this view are held by weak reference, so this list alone does not keep a
	 * task reachable. requestListener removes an entry when its task reports done, matching by
	 * hashCode.
	 */
	public LinkedList<Reference<Task>> pendingRequests = new LinkedList<Reference<Task>>();

	public PopupWindow actionPopup;
	private int roundButtonSize;
	private int cardDividerSize;

	/**
	 * Set from outside. onResult re-posts itself every 100 ms while it is 1 on high-end devices,
	 * and drops a result entirely when it is -1.
	 */
	private int listViewMovingStatus;

    /**
     * A tap first closes whatever popup is open. The shared PopupWindowManager popup swallows the
     * tap and returns; an open action popup is dismissed and nothing opens. Only with no popup
     * showing is the card resolved and acted on by its type, and impressions are then reported.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public final void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {
			if (PopupWindowManager.isShowing()) {
				PopupWindowManager.dismissPopup();
				return;
			} else if (actionPopup != null && actionPopup.isShowing()) {
				actionPopup.dismiss();
			} else {
				CardItem cardItem = null;
				// A card view's own data wins; the view tag is the fallback for rows that are not
				// NewsBaseCardView or whose data is null.
				if (v instanceof NewsBaseCardView) {
					cardItem = ((NewsBaseCardView) v).getItemData();
				}
				if (cardItem == null) {
					cardItem = (CardItem) v.getTag();
				}

				if (cardItem != null) {
					// News and news-list cards record in the FTUE prefs that an article was read,
					// may add the current-location channel, open the article, and for an unvisited
					// plain NEWS card in channel "-999" ask for related docs to insert below it.
					if (cardItem.cardType == ArticleType.NEWS || cardItem.cardType == ArticleType.NEWSLIST) {
						final NewsItem2 news = (NewsItem2) cardItem.data;

						getContext();
						FtueManager ftueManager = FtueManager.getInstance();
						// Each edit is committed on its own, so both flags are written
						// synchronously before the article opens.
						ftueManager.prefs.edit().putBoolean("has_read_article", true).commit();
						ftueManager.prefs.edit().putBoolean("has_read_article_for_dislike", true).commit();

						FtueManager ftue = FtueManager.getInstance();
						boolean addLocGuide = HipuApplication.getInstance().gcmEnabled || "yidian".equals("localbuzz");
						// Both prefs must be true. On success loadPromptListener sets
						// should_add_cur_loc_chn to false, so the add is not requested again on
						// later taps.
						boolean shouldAddCurLoc = addLocGuide && ftue.prefs.getBoolean("should_add_cur_loc_chn", false)
								&& ftue.prefs.getBoolean("location_ready", false);
						if (shouldAddCurLoc) {
							ChannelManager.getInstance().addCurrentLocation("loc_prompt", loadPromptListener);
							AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.streamPageName,
									AnalyticsTracker.localPopupName, -1);
						}
						openNews(cardItem);

						if (news != null && cardItem.cardType == ArticleType.NEWS) {
							if (!SessionManager.getInstance().hasVisited(news.docId)) {
								if ("-999".equals(channelId)) {
									tryGetRelation(news.docId);
								}
							}
						}
						// The casts sit inside the try because the card may have come from a view
						// tag on a row that is not a NewsBaseCardView; the ClassCastException is
						// caught and the read mark and timer are skipped.
						try {
							((NewsBaseCardView) v).markTitleRead();
                            ((NewsBaseCardView)v).cancelTimer();
						} catch (Exception e) {
						}
					} else if (cardItem.cardType == ArticleType.CHANNELS) {
						// Looks up the user's channel by name, not id. A known channel is opened
						// through NavibarHomeActivity, only when the context is an Activity; an
						// unknown one opens ContentListActivity with source type 0 for the
						// subscription's channel id.
						ChannelSubscription subscription = (ChannelSubscription) cardItem.data;
						if (subscription == null) {
							return;
						}
						Channel channel = SessionManager.getInstance().getCurrentUserData().findChannelByName(subscription.name);
						if (channel == null) {
							Intent intent = new Intent(getContext(), ContentListActivity.class);
							intent.putExtra("source_type", 0);
							intent.putExtra("channelid", subscription.channelId);
							intent.putExtra("channelname", subscription.name);
							startActivityWithTransition(intent);
						} else {
							Context context = getContext();
							if (context instanceof Activity) {
								NavibarHomeActivity.startToChannel((Activity) context, channel.id, false);
							}
						}
						getContext();
						UserActionLogger.logEventWithSource("clickNewsRecChn", "newslistview");
					} else if (cardItem.cardType == ArticleType.RECOMMEND_MORE_CHNS) {
						startActivityWithTransition(new Intent(getContext(), SearchChannelActivity.class));
					} else if (cardItem.cardType == ArticleType.RECOMMEND_MORE_NEWS) {
						// Same routing as the channel card, but returns on an empty channel id and
						// also passes the subscription's image to ContentListActivity.
						ChannelSubscription subscription = (ChannelSubscription) cardItem.data;
						if (TextUtils.isEmpty(subscription.channelId)) {
							return;
						}
						Channel channel = SessionManager.getInstance().getCurrentUserData().findChannelByName(subscription.name);
						if (channel == null) {
							Intent intent = new Intent(getContext(), ContentListActivity.class);
							intent.putExtra("channelid", subscription.channelId);
							intent.putExtra("source_type", 0);
							intent.putExtra("channelname", subscription.name);
							intent.putExtra("channelimage", subscription.imageUrl);
							startActivityWithTransition(intent);
						} else {
							Context context = getContext();
							if (context instanceof Activity) {
								NavibarHomeActivity.startToChannel((Activity) context, channel.id, false);
							}
						}
						getContext();
						UserActionLogger.logEventWithSource("clickNewsRecChn", "newslistview");
					} else if (cardItem.cardType == ArticleType.PICTURE) {
						openPictureSlides((PictureItem) cardItem.data);
					}
					// Reported for every resolved card, so the positions seen so far are sent
					// before the user leaves the list.
					recordImpressions(false);
				}
			}
		}
	};
    /**
     * Returns true for any row with a CardItem tag, so no click follows the long press even when
     * the card type shows no popup; it returns false only for untagged rows.
     */
    OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			PopupWindowManager.dismissPopup();
			AnalyticsTracker.trackLongPress(channelName);
			CardItem card = (CardItem) view.getTag();
			if (card != null) {
				boolean isNewsCard = card.cardType == ArticleType.NEWS
					|| card.cardType == ArticleType.NEWSLIST
					|| card.cardType == ArticleType.YES_NO_QUESTION
					|| card.cardType == ArticleType.ADVERTISE
					|| card.cardType == ArticleType.JOKE
					|| card.cardType == ArticleType.VIDEO;

				// Only news-like cards carrying a NewsItem2 set selectedNews and longPressedView,
				// the pair the popup buttons and onClick act on.
				if (isNewsCard && card.data instanceof NewsItem2) {
					selectedNews = (NewsItem2) card.data;
					longPressedView = view;
					StringBuilder sb = new StringBuilder()
							.append("docid:").append(selectedNews.docId).append("\n")
							.append("date:").append(selectedNews.date).append("\n")
							.append("dtype:").append(selectedNews.dtype)
							.append(", mtype:").append(selectedNews.mtype)
							.append("\n");
					if (actionPopup != null) {
						int[] loc = new int[2];
						view.getLocationInWindow(loc);
						int y = 0;
						// Cards whose top lies in the lower half of the screen get the popup above
						// them. Example: screen height 1920, card top at 1200 and height 300,
						// button 120 and divider 10 px gives y = -430, which lifts the drop-down
						// from the card's bottom to 130 px above its top.
						if (loc[1] > HipuApplication.getInstance().screenHeight / 2) {
							y = -(view.getMeasuredHeight() + roundButtonSize + cardDividerSize);
						}
						actionPopup.showAsDropDown(view, 0, y);
						// Every other card gets a mask so the pressed one stands out; the popup's
						// dismiss listener clears all masks again.
						int childCount = getChildCount();
						for (int i = 0; i < childCount; i++) {
							View child = getChildAt(i);

							if (child instanceof NewsBaseCardView) {
								((NewsBaseCardView)child).setMaskVisible(child != view);
							} else if (child instanceof FacebookNativeAdCardView) {
								((FacebookNativeAdCardView)child).setMaskVisible(child != view);
							}
						}
						updateFavoriteIcon();
					}
				}

				return true;
			}

			return false;
		}
	};

	/**
	 * Builds none of the popup, so actionPopup and favorButton stay null and a long press shows
	 * nothing; stickyDateEnabled stays false.
	 */
	public NewsListView(Context context) {
		super(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 0 of yidian_attr turns the sticky date on, but only from API 11, since
		// setHeaderOffset relies on view translation there. The TypedArray is recycled in finally
		// even if reading throws.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.yidian_attr, 0, 0);
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				stickyDateEnabled = false;
			} else {
				stickyDateEnabled = a.getBoolean(0, false);
			}
		} finally {
			a.recycle();
		}
		// The popup's content is inflated once per view. A tap on its background, outside the
		// buttons, just closes the popup.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_negative,
				this, false);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionPopup != null && actionPopup.isShowing()) {
					actionPopup.dismiss();
				}
			}
		});
		layout.findViewById(R.id.shareBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the card chosen by the last long press and reports the share with this
				// view's action source.
				if (selectedNews != null) {
					Intent intent = new Intent(getContext(), ShareAppActivity.class);
					intent.putExtra("shareData", new NewsShareInfo(selectedNews));
					EventReporter.reportDocShare(selectedNews.docId, selectedNews.source, actionSource.sourceName,
							selectedNews.channelId);

					AnalyticsTracker.trackShareButton(AnalyticsTracker.instantFeedbackName, selectedNews.docId);
					getContext().startActivity(intent);
				}
			}
		});
		favorButton = (ImageView) layout.findViewById(R.id.favorBtn);
		favorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedNews != null) {
					// The request goes through requestListener and is tracked in pendingRequests.
					LikeNewsRequest likeReq = new LikeNewsRequest(requestListener, (byte) 0);
					likeReq.setLikeParams(selectedNews.docId, channelId, selectedNews.dtype, sourceType,
							true, selectedNews.channelId);
					addRequest(likeReq);
					likeReq.waitForSession();
					// The like request is queued before the local state flips. Unliking decrements
					// the count, which is clamped at 0 below. The two branches update NewsCache
					// through removeLike and addLike.
					if (selectedNews.liked) {
						getContext();
						UserActionLogger.logDislikeNews(selectedNews.docId, channelId, actionSource.sourceName,
								selectedNews.channelId);
						selectedNews.liked = !selectedNews.liked;
						selectedNews.likeCount--;
						NewsCache.removeLike(selectedNews.docId, selectedNews.dtype);
					} else {
						getContext();
						UserActionLogger.logLikeNews(selectedNews.docId, channelId, actionSource.sourceName,
								selectedNews.channelId);
						AnalyticsTracker.trackFavoriteButton(AnalyticsTracker.instantFeedbackName);
						selectedNews.liked = !selectedNews.liked;
						selectedNews.likeCount++;
						NewsCache.addLike(selectedNews);

						ToastUtil.showToast(R.string.feedback_like_tip, true);
					}
					// Guards the count against going below zero when unliking a card whose count
					// was already 0.
					if (selectedNews.likeCount < 0) {
						selectedNews.likeCount = 0;
					}

					updateFavoriteIcon();
					// Pushes the new like count into the data source by doc id, then redraws the
					// list so the card shows it.
					if (dataSource != null) {
						dataSource.setItemState(selectedNews.docId, selectedNews.likeCount);
						notifyAdapterChanged();
					}
				}
				if (actionPopup != null) {
					actionPopup.dismiss();
				}
			}
		});
		layout.findViewById(R.id.negativeBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared each time the dialog opens, so tags picked in an earlier dialog do not
				// carry over.
				dislikeTags.clear();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				LayoutInflater li = LayoutInflater.from(getContext());
				View view = li.inflate(R.layout.dialog_dislike, NewsListView.this, false);
				List<NewsTag> newsTags = selectedNews.dislikeTags;
				if (newsTags.size() > 0) {
					LinearLayout container = (LinearLayout) view.findViewById(R.id.dislike_container);

					// Each row holds two tags; when a second tag exists, i is advanced inside the
					// loop as well. Example with three tags: row one shows tags 0 and 1 (i becomes
					// 1, then 2 at the loop step), row two shows tag 2 with its second slot GONE.
					for (int i = 0; i < newsTags.size(); i++) {
						LinearLayout twoNewTagsContainer = (LinearLayout) li.inflate(R.layout.dislike_row, container,
								false);
						RoundCornerTextView dislikeItem1 = (RoundCornerTextView) twoNewTagsContainer
								.findViewById(R.id.dislike_item1);
						dislikeItem1.setOnClickListener(NewsListView.this);
						dislikeItem1.setTag(newsTags.get(i));
						RoundCornerTextView dislikeItem2 = (RoundCornerTextView) twoNewTagsContainer
								.findViewById(R.id.dislike_item2);
						dislikeItem2.setOnClickListener(NewsListView.this);
						dislikeItem1.setText(newsTags.get(i).name, newsTags.get(i).name, false);
						if (i < newsTags.size() - 1) {
							i++;
							dislikeItem2.setVisibility(View.VISIBLE);
							dislikeItem2.setText(newsTags.get(i).name, newsTags.get(i).name, false);
							dislikeItem2.setTag(newsTags.get(i));
						} else {
							dislikeItem2.setVisibility(View.GONE);
						}
						container.addView(twoNewTagsContainer);
					}
				}
				// The dislike button and every tag view route to this view's onClick, which tells
				// them apart by view id.
				dislikeButton = (TextView) view.findViewById(R.id.dislike_button);
				dislikeButton.setOnClickListener(NewsListView.this);

				dialogBuilder.setView(view);
				dislikeDialog = dialogBuilder.create();
				dislikeDialog.show();
				if (actionPopup != null) {
					actionPopup.dismiss();
				}
			}
		});
		// The popup fills the parent, so its background catches taps outside the buttons.
		actionPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		actionPopup.setContentView(layout);
		actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (getChildAt(i) instanceof NewsBaseCardView) {
						((NewsBaseCardView)getChildAt(i)).setMaskVisible(false);
					} else if (getChildAt(i) instanceof FacebookNativeAdCardView) {
						((FacebookNativeAdCardView)getChildAt(i)).setMaskVisible(false);
					}
				}
			}
		});
		// These sizes feed the upward offset used when a long-pressed card sits in the lower half
		// of the screen.
		roundButtonSize = getResources().getDimensionPixelOffset(R.dimen.round_button_size);
		cardDividerSize = getResources().getDimensionPixelOffset(R.dimen.card_divider_size);
	}

	public void setPtTag(String ptTag) {
		this.ptTag = ptTag;
	}

	public String getPtTag() {
		return this.ptTag;
	}

	/**
	 * Points the list at a new source. The one-time setup runs first; the old source is then
	 * suspended and dropped, bundle values are read, a NewsList is built for the source type s,
	 * loading starts with this view as listener, and the adapter gets the source and settings.
	 * Call setStatusListener and setSearchMode before this so the loading state and ranking are
	 * applied.
	 */
	public void setParams(int s, ActionSource actionSource, Bundle bundle) {
		if (bundle != null) {
			showRoleTip = bundle.getBoolean("showRoleTip", false);
		}
		if (!headerInitialized) {
			headerInitialized = true;

			// The current-location card is added once as a list header, only for a "curloc"
			// channel type and when curLocEnabled is set.
			if (curLocCard == null && "curloc".equals(bundle.getString("channeltype")) && curLocEnabled) {
				curLocCard = (CurLocSelectionCardView) LayoutInflater.from(getContext()).inflate(
						R.layout.particle_card_curloc_selection, this, false);
				addHeaderView(curLocCard);
			}
			DisplayMetrics displayMetrics = HipuApplication.getInstance().displayMetrics;
			density = displayMetrics.density;
			screenWidth = displayMetrics.widthPixels;
			adapter = new NewsListAdapter(this);
			this.setAdapter(adapter);
			setOnItemClickListener(itemClickListener);
			setSelector(R.drawable.sel_settings_item_bg);
			// Handles paging, the sticky date and footer text while scrolling, and impression
			// counting when scrolling stops.
			setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (stickyDateEnabled) {
						updateStickyDate();
						setHeaderOffset(0);
					}
					if (dataSource != null) {
						LinkedList<NewsItem2> newsList = dataSource.getNewsList();
						if (newsList != null && !newsList.isEmpty()) {
							// Prefetches when the last visible row is within five rows of the end.
							// Example: first 20, visible 6, total 30 gives 31 >= 30, so the next
							// page loads; with total 32 it does not.
							if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {
								if (!dataSource.isEndReached()) {
									boolean isLoadingFooter = false;
									// A single row that is the loading footer, or null, means the
									// first page is still coming in, so no next page is asked for
									// yet.
									if (firstVisibleItem == 0 && totalItemCount == 1) {
										CardItem item = (CardItem) adapter.getItem(0);
										isLoadingFooter = item == null || item.cardType == ArticleType.LOADING_FOOTER;
									}
									boolean shouldLoadNext = !isLoadingFooter;
									if (shouldLoadNext) {
										dataSource.loadNextPage();
									}
								}
							}

							// last is the last visible position, one less when the top row is
							// partly scrolled off. The footer text only changes once it exceeds 1.
							int last = firstVisibleItem + visibleItemCount - 1;
							final int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
							last -= top < 0 ? 1 : 0;

							if (footerView != null && last > 1) {
								if (dataSource.isEndReached()) {
									footerView.setText(R.string.list_load_finished);
									footerView.setTextColor(getResources().getColor(R.color.particle_blue));
								} else {
									footerView.setText(R.string.list_loading);
									footerView.setTextColor(getResources().getColor(R.color.particle_gray));
								}
							}
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// A new touch scroll resets the adapter and closes the shared popup, returning
					// early when that popup was showing.
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						adapter.reset();
						if (PopupWindowManager.isShowing()) {
							PopupWindowManager.dismissPopup();
							return;
						}
					}

					// When scrolling stops, the furthest position reached is kept for
					// recordImpressions and the visible cards are counted.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						final int lastVisiblePosition = view.getLastVisiblePosition();
						if (lastVisiblePosition > lastReachedPosition) {
							lastReachedPosition = lastVisiblePosition;
						}
						final int firstVisiblePosition = view.getFirstVisiblePosition();
						countViewedDocs(firstVisiblePosition, lastVisiblePosition);
						NewsListAdapter listAdapter = adapter;
						if (!hasScrolled && firstVisiblePosition > 0) {
							hasScrolled = true;
							AnalyticsTracker.trackStreamScroll(channelName);
							JSONObject object = new JSONObject();
							JsonUtil.putStringIfNotEmpty(object, "chnName", channelName);
							EventReporter.reportEvent(EventName.streamScroll, object);
						}
					}
				}
			});
			// The divider is inflated but not added as a child; onMeasure, onLayout and
			// dispatchDraw measure, place and draw it by hand on top of the rows. Its top line is
			// hidden and its height raised by 1 px.
			if (stickyDateEnabled) {
				this.dateDivider = LayoutInflater.from(getContext()).inflate(R.layout.card_date_divider, this, false);

				stickyDate = (TextView) dateDivider.findViewById(R.id.date);
				stickyDateText = (TextView) dateDivider.findViewById(R.id.dateText);
				dateDivider.findViewById(R.id.topDivider).setVisibility(View.GONE);
				int dp = dateDivider.getLayoutParams().height;
				dateDivider.getLayoutParams().height = dp + 1;
			}

			ViewHelper.initListView(this);
		}

		// The old source is suspended and passed a null listener before the reference is dropped.
		// If s matches no branch below (2, 5 or any other value), dataSource stays null and the
		// adapter keeps its previous provider.
		if (dataSource != null) {
			dataSource.suspended = true;
			dataSource.addListener((NewsList.ResultListener) null);
		}
		dataSource = null;

		this.sourceType = s;
		this.actionSource = actionSource;
		this.params = bundle;
		// keywords, wordId, channelname and actionBarTitle keep their previous values when the
		// bundle lacks them, while channelid and sourcename are overwritten, with null when
		// absent.
		if (bundle != null) {
			channelId = bundle.getString("channelid");
			keywords = bundle.getString("keywords", keywords);
			wordId = bundle.getString("wordId", wordId);
			sourceName = bundle.getString("sourcename");
			this.channelName = bundle.getString("channelname", channelName);
			this.actionBarTitle = bundle.getString("actionBarTitle", actionBarTitle);
			this.subChannels = (List<Channel>) bundle.getSerializable("subchannels");
			loadContentWhenInit = bundle.getBoolean("loadContentWhenInit", true);
		}

		// Channel name falls back to the source name, then to the keywords, only while still null.
		if (channelName == null && sourceName != null) {
			this.channelName = sourceName;
		}
		if (channelName == null && keywords != null) {
			this.channelName = keywords;
		}

		// Each source type builds its own NewsList; types 0, 3 and 7 need the bundle and leave
		// dataSource null without it.
		if (s == 0) {
			if (bundle != null) {
				ChannelNewsLoader loader = new ChannelNewsLoader(bundle.getString("channelid"));
				loader.subChannels = (List<Channel>) bundle.getSerializable("subchannels");
				dataSource = loader;
			}
		} else if (s == 1) {
				dataSource = new PopularNewsList();
		} else if (s == 2) {
			// nothing
		} else if (s == 3) {
			if (bundle != null) {
				String keywords = bundle.getString("keywords");
				String wordId = bundle.getString("wordId");
				String type = bundle.getString("keywordtype");
				String do_channelid = bundle.getString("doc_channelid");
				String do_docid = bundle.getString("doc_docid");
				dataSource = new KeywordNewsLoader(do_channelid, wordId, keywords, type, do_docid);
			}
		} else if (s == 5) {
			// nothing
		} else if (s == 7) {
			if (bundle != null) {
				String sourceName = bundle.getString("sourcename");
				dataSource = new SourceNewsList(sourceName);
			}
		} else if (s == 6) {
			dataSource = new EmptyNewsList();
		} else if (s == 4) {
			dataSource = new HotNewsLoader();
		} else if (s == 13) {
			dataSource = new DocNewsList();
		} else if (s == 15) {
			String channelId = bundle.getString("channelid");
			dataSource = new TopicNewsList(channelId);
		}

		if (dataSource != null) {
			// Ranking is set only on channel and keyword loaders, and only if setSearchMode(true)
			// was called before setParams.
			if (searchMode) {
				if (dataSource instanceof ChannelNewsLoader) {
					((ChannelNewsLoader) dataSource).ranked = true;
				} else if (dataSource instanceof KeywordNewsLoader) {
					((KeywordNewsLoader) dataSource).ranked = true;
				}
			}

			// With loadContentWhenInit false the source is attached but not loaded; the caller
			// must start loading later.
			if (loadContentWhenInit) {
				dataSource.load(this);
			}
			// An empty source reports loading to the StatusListener; onResult later reports it
			// finished.
			if (dataSource.isEmpty()) {
				if (statusListener != null) {
					statusListener.setLoading(true);
				}
			} else {
				if (statusListener != null) {
					statusListener.setLoading(false);
				}
			}
			canLoadMore = sourceType != 15 ? showFooter : false;
			if (sourceType == 0) {
				if (dataSource != null && dataSource instanceof ChannelNewsLoader) {
					ChannelNewsLoader loader = (ChannelNewsLoader) dataSource;
					if (loader.isCurrentLocation() && curLocCard != null) {
						ContactInfo info = loader.getLocation();
						if (info != null) {
							curLocCard.setData(this, info);
						}
					}
					initChannelSelectionCard();
				}
			}
			// The adapter takes the source and channel settings before it is notified, so the
			// redraw uses the new source.
			NewsListAdapter listAdapter = this.adapter;
			listAdapter.dataProvider = dataSource;
			listAdapter.channelType = this.sourceType;
			listAdapter.actionSource = this.actionSource;
			listAdapter.channelId = this.channelId;
			listAdapter.sourceTag = this.channelName;
			listAdapter.stickyDateEnabled = stickyDateEnabled;
			listAdapter.hasMore = canLoadMore;
			this.adapter.notifyDataSetChanged();
			// From here the adapter's card actions call back into onRefreshClick and onItemClick2.
			this.adapter.listener = this;

			// Rows moved to the scrap heap release their card resources, and native ad rows
			// unregister their view from the ad.
			setRecyclerListener(new RecyclerListener() {

				@Override
				public void onMovedToScrapHeap(View view) {
					if (view instanceof NewsBaseCardView) {
						((NewsBaseCardView) view).recycle();
					}
					if (view instanceof FacebookNativeAdCardView) {
						FacebookNativeAdCardView adCard = (FacebookNativeAdCardView) view;
						if (adCard.nativeAd != null) {
							adCard.nativeAd.unregisterView();
						}
					}
				}
			});
		}
	}

	/**
	 * Only marks the doc as read in the data source; nothing is reloaded here.
	 */
	public final void reloadWithSource(String docId) {
		if (dataSource != null) {
			dataSource.markRead(docId);
		}
	}

	public void setDateDividerChangeListener(DateDividerChangeListener listener) {
		this.dateDividerListener = listener;
	}

	/**
	 * Called on detach; onAttachedToWindow sets suspended back to false.
	 */
	public final void pauseLoading() {
		if (dataSource != null) {
			dataSource.suspended = true;
		}
		if (adapter != null) {
			adapter.reset();
		}
	}

	public final void dismissPopup() {
		if (actionPopup != null && actionPopup.isShowing()) {
			actionPopup.dismiss();
		}
	}

	/**
	 * Default listener, so locationSwitchedListener is not null after a null is passed to the
	 * setter.
	 */
	private static LocationSwitchedListener DEFAULT_LOCATION_LISTENER = new LocationSwitchedListener() {
	};

	public interface LocationSwitchedListener {
	}

	private LocationSwitchedListener locationSwitchedListener = DEFAULT_LOCATION_LISTENER;

	/**
	 * On status 0 the current-location channel counts as added, and should_add_cur_loc_chn is
	 * cleared so taps stop requesting it.
	 */
	ChannelManager.ChannelOpCallback loadPromptListener = new ChannelManager.ChannelOpCallback() {
		@Override
		public final void onResult(int status, Channel... channels) {
			if (status == 0) {
				FtueManager ftue = FtueManager.getInstance();
				ftue.prefs.edit().putBoolean("cur_loc_chn_added", true).commit();
				ftue.prefs.edit().putBoolean("should_add_cur_loc_chn", false).commit();
			}
		}

		@Override
		public final void onResult(int status, String... values) {
		}
	};

    /**
     * Resolves the liked or unliked icon from the theme attribute; favorButton exists only after
     * the two-argument constructor.
     */
    private void updateFavoriteIcon() {
        if (selectedNews != null) {
            int res = HipuApplication.getResourceIdFromAttr(getContext(), selectedNews.liked ? R.attr.favoritedIcon : R.attr.favoriteIcon);
            favorButton.setImageResource(res);
        }
    }

	@Override
	public void onClick(View v) {
		// Tapping a tag toggles it and keeps the dialog open. The dislike button closes the
		// dialog and sends negative feedback with the tags chosen so far. Other ids, and
		// the coach root, return without sending.
		switch (v.getId()) {
		case R.id.dislike_button:
			break;
		case R.id.coach_root:
			if (coachDialog != null) {
				coachDialog.dismiss();
			}
			return;
		case R.id.dislike_item1:
		case R.id.dislike_item2:
			NewsTag t = (NewsTag) v.getTag();

			if (dislikeTags.contains(t)) {
				dislikeTags.remove(t);
				v.setSelected(false);
			} else {
				dislikeTags.add(t);
				v.setSelected(true);
			}
			return;
		default:
			return;
		}

		// Only the dislike button gets here. The dialog closes, the card slides out and is
		// removed, and negative feedback is queued with the selected tags; dislikeTags itself is
		// cleared only when the next dialog opens.
		if (dislikeDialog != null) {
			dislikeDialog.dismiss();
		}
		animateRemoveItem(longPressedView, selectedNews.docId);
		NegativeFeedbackRequest req = new NegativeFeedbackRequest((byte) 0);
		String docId = selectedNews.docId;
		req.note = docId;
		req.request.putParam("docid", docId);
		req.reasons = dislikeTags;
		addRequest(req);
		req.waitForSession();
		AnalyticsTracker.trackNegativeFeedback(channelName, dislikeTags);
	}

	/**
	 * Unregisters from EventBus before super, then suspends loading, resets the adapter and closes
	 * the action popup.
	 */
	@Override
	public void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		detached = true;
		super.onDetachedFromWindow();

		pauseLoading();
		dismissPopup();
	}

	/**
	 * Resumes the source, snapshots the viewed count and registers the onEventMainThread handlers
	 * with EventBus.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (dataSource != null) {
			dataSource.suspended = false;
		}
		attachedViewedCount = viewedCount;
		EventBus.getDefault().register(this);
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Also installs the long-click listener, so long presses work only after this has run once.
	 * For a current-location channel whose location name has changed, the header card is updated
	 * and the list scrolls to top and refetches.
	 */
	public final void resetAdapter() {
		if (adapter != null) {
			adapter.reset();
			adapter.notifyDataSetChanged();
		}
		setOnItemLongClickListener(itemLongClickListener);
		if (sourceType == 0) {
			if (dataSource != null && dataSource instanceof ChannelNewsLoader) {
				ChannelNewsLoader loader = (ChannelNewsLoader) dataSource;
				if (loader.isCurrentLocation() && curLocCard != null) {
					ContactInfo info = loader.getLocation();
					ContactInfo curLocInfo = HipuApplication.getInstance().contactInfo;

					// A null loader location counts as changed; a null current location leaves the
					// header alone.
					if (curLocInfo != null && (info == null || !curLocInfo.localName.equals(info.localName))) {
						curLocCard.setData(this, curLocInfo);
						scrollToTop();
					}
				}
			}
		}
	}

	/**
	 * Slides the card left by its own width over 300 ms, then restores its saved height, relayouts
	 * and removes the doc. A null view does nothing, so the doc is not removed either.
	 */
	public final void animateRemoveItem(final View v, final String docId) {
		if (v != null) {
            final int i = v.getHeight();
            final int j = v.getWidth();
            final ViewGroup.LayoutParams params = v.getLayoutParams();
			TranslateAnimation ta = new TranslateAnimation(0, -j, params.height, params.height);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.getLayoutParams().height = i;
					v.requestLayout();
					removeDocument(docId);
				}
			});
			ta.setInterpolator(new AccelerateDecelerateInterpolator());
			v.startAnimation(ta);
		}
	}

	/**
	 * For channel "-999" the session's best-news flag is set. The doc is removed from the
	 * adapter's provider, the list redrawn and the provider persisted; a null id changes nothing.
	 */
	public final void removeDocument(String id) {
		if ("-999".equals(channelId)) {
			SessionManager.getInstance().bestNewsDirty = true;
		}
		NewsListAdapter listAdapter = adapter;
		if (id != null) {
			listAdapter.dataProvider.removeItem(id);
			listAdapter.notifyDataSetChanged();
			listAdapter.dataProvider.persist();
		}
	}

	/**
	 * Clearing headerInitialized makes the next setParams call rebuild the adapter and listeners.
	 * The first page is then refetched at the default page size.
	 */
	public final void scrollToTop() {
		headerInitialized = false;
		smoothScrollToPositionFromTop(0, 0, 100);
		if (dataSource != null) {
			dataSource.fetch(0, NewsList.DEFAULT_PAGE_SIZE, false);
		}
	}

	/**
	 * Uses the top row's card: when a NEWS card's date differs from the shown one, the old text
	 * goes to lastHeaderText and the divider shows the new date and date text. Nothing changes
	 * while itemList is empty.
	 */
	void updateStickyDate() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != null) {
				v.getTag();
			}
		}
		if (itemList.size() > 0 && getChildCount() > 0) {
				View child = getChildAt(0);
				if (child != null) {
					Object data = child.getTag();
					if (data instanceof CardItem) {
						CardItem item = (CardItem) data;
						if (item.cardType == ArticleType.NEWS) {
							String date = item.date;
							String dateText = item.dateText;
							if (date != null && dateDivider != null) {
								String oldDate = (String) stickyDate.getText();
								if (!date.equals(oldDate)) {
									lastHeaderText = oldDate;
									stickyDate.setText(date);
									stickyDateText.setText(dateText);
								}
							}
						}

					}
				}
		}
	}

	public final void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void addRequest(Task req) {
		pendingRequests.add(new WeakReference<Task>(req));
	}

    /**
     * Shared listener for like and create-channel requests. It drops the finished task from
     * pendingRequests and clears the loading state while attached.
     */
    TaskListener requestListener = new TaskListener() {
        @Override @SuppressWarnings("unchecked")
        public final void onTaskDone(final Task t) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                final Reference<Task> r = pendingRequests.get(i);
                if (r.get() != null && r.get().hashCode() == t.hashCode()) {
                    pendingRequests.remove(i);
                }
            }

            if (statusListener != null && !detached) {
                statusListener.setLoading(false);
            }
            if (t instanceof CreateChannelTask) {
                CreateChannelTask ccr = (CreateChannelTask) t;
				// On success, the first created channel is added to recent keywords and to the
				// user's channels, and the session is marked loaded.
				if (ccr.getResult().isSuccess() && ccr.response.success) {
                    LinkedList<Channel> chns = ccr.createdChannels;
					if (chns != null) {
                        HipuApplication.getInstance().addRecentKeyword(chns.get(0).id);
						SessionManager.getInstance().getCurrentUserData().insertChannel(chns.get(0));
						SessionManager.getInstance().loaded = true;
					}
                    final List<NewsItem2> list = dataSource.getNewsList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            NewsItem2 item = list.get(i);
                            // In each channels-recommendation item, the subscription whose name
                            // matches the new channel is removed. The first such item found with
                            // no channels left is removed from the list and the scan stops.
                            if (item.type == ArticleType.CHANNELS) {
                                ChannelListItem channelListItem = (ChannelListItem) item.feedItem;
                                if (channelListItem != null) {
                                    if (channelListItem.channels.size() <= 0) {
                                        list.remove(i);
                                        break;
                                    }
                                    List<ChannelSubscription> subscriptions = channelListItem.channels;
                                    for (int j = 0; j < subscriptions.size(); j++) {
                                        ChannelSubscription subscription = subscriptions.get(j);
                                        if (chns != null && subscription.name.equals(chns.get(0).name)) {
                                            channelListItem.channels.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
				}
				// The list is redrawn and persisted after any create-channel result, successful or
				// not.
				adapter.notifyDataSetChanged();
                dataSource.persist();
			} else if (t instanceof LikeNewsRequest) {
				LikeNewsRequest like = (LikeNewsRequest) t;
				String docId = like.docId;
				if (like.getResult().isSuccess() && like.response.success) {
					String tag = TAG;
				}
			}
		}

        @Override
        public final void onCancel() {}
    };

	public void setOnLocationSwitchedListener(LocationSwitchedListener listener) {
		if (listener != null) {
			this.locationSwitchedListener = listener;
		} else {
			this.locationSwitchedListener = DEFAULT_LOCATION_LISTENER;
		}
	}

	public interface KeywordChannelNameListener {
		void onChannelResolved(Channel channel);
	}

	public void setOnkeywordChannelNameListener(KeywordChannelNameListener listener) {
		this.keywordChannelNameListener = listener;
	}

	public interface SearchHintListener {
		void onSearchHintChanged(String hint);
	}

	public void setOnChannelSearchHintChangedListener(SearchHintListener listener) {
		this.searchHintListener = listener;
	}

	public void setListViewMovingStatus(int listViewMovingStatus) {
		this.listViewMovingStatus = listViewMovingStatus;
	}

	/**
	 * Precondition: dataSource is a ChannelNewsLoader, since it is cast without a check, and
	 * statusListener is set whenever the channel has a filter list. The card is created only once
	 * per view.
	 */
	private void initChannelSelectionCard() {
		ChannelNewsLoader currentLoader = (ChannelNewsLoader) dataSource;
        ChannelFilterList filterList;
        if (currentLoader.channel == null) {
            filterList = null;
        } else {
            filterList = currentLoader.channel.channelSelection;
        }

        if (filterList != null && channelSelectionCard == null) {
            channelSelectionCard = statusListener.createChannelSelectionCard(filterList);
        }
	}

	@Override
	public final void onResult(final int status, final boolean fromCache, final int msg, final boolean noToast) {
		// Results are held back until the list is settled. On other than high-end devices, a view
		// whose visible rect does not span the full screen width re-posts the same call every 300
		// ms and returns. High-end devices skip that check and wait only while the moving status is
		// 1, retrying every 100 ms. A view that never becomes full width keeps re-posting.
		if (!HipuApplication.getInstance().isHighEndDevice()) {
			Rect r = new Rect();
			getGlobalVisibleRect(r);
			int screenWidth = HipuApplication.getInstance().displayMetrics.widthPixels;
			if (r.left != 0 || r.right != screenWidth) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						onResult(status, fromCache, msg, noToast);
					}
				}, 300);
				return;
			}
		} else {
			if (listViewMovingStatus == 1) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						onResult(status, fromCache, msg, noToast);
					}
				}, 100);
				return;
			}
		}

		// A moving status of -1 drops this result without touching the listeners.
		if (listViewMovingStatus == -1) {
            return;
        }

		// Keyword sources pass their resolved title, subtitle and summary to the listener as a
		// channel's name, type and image.
		if (dataSource != null && dataSource instanceof KeywordNewsLoader) {
			KeywordNewsLoader keywordDataSource = (KeywordNewsLoader) dataSource;
			final String chnName = keywordDataSource.resultTitle;
			final String type = keywordDataSource.resultSubtitle;
			final String imageUrl = keywordDataSource.resultSummary;
			if (keywordChannelNameListener != null) {
				Channel channel = new Channel();
				channel.name = chnName;
				channel.type = type;
				channel.image = imageUrl;
				keywordChannelNameListener.onChannelResolved(channel);
			}
		}

		if (dataSource != null && dataSource instanceof ChannelNewsLoader) {
			ChannelNewsLoader cnl = (ChannelNewsLoader) dataSource;
			final String type = cnl.responseTitle;
			final String topic = cnl.responseSubtitle;
			boolean subscribed = !TextUtils.isEmpty(type);
			initChannelSelectionCard();
		}
		// From here dataSource must be non-null. A non-empty page token is passed on as the search
		// hint.
		String posTag = dataSource.pageToken;

		if (!TextUtils.isEmpty(posTag) && searchHintListener != null) {
			searchHintListener.onSearchHintChanged(posTag);
		}

		int dCount = 0;
		if (dataSource.getNewsList() != null) {
			dCount = dataSource.getNewsList().size();
		}
		if (dataSource.isEndReached()) {
			if (footerView != null) {
				footerView.setText(R.string.list_load_finished);
				footerView.setTextColor(getResources().getColor(R.color.particle_blue));
			}
		}
		if (statusListener != null) {
			statusListener.setLoading(false);
		}
		// Only fresh, non-cached results show a message: a positive message id other than
		// network_error is toasted, except search_illegal, which goes to the search-error listener
		// and shows the empty state.
		if (status == 0) {
			if (!fromCache) {
				if (msg > 0 && msg != R.string.network_error) {
					if (msg == R.string.search_illegal) {
						if (searchErrorListener != null) {
							searchErrorListener.onSearchError();
							statusListener.setEmpty(true);
						}
					} else {
						ToastUtil.showToast(msg, false);
					}
				}
			}
		}

		if (status == 0 && sourceType == 0) {
			NewsList.onInit();
		}

		if (status == 0 && !noToast && !searchMode && statusListener != null && sourceType != 13 && sourceType != 15) {
			try {
				if (dataSource.getTotal() <= 0) {
					if (!headerInitialized) {
						if (sourceType == 4) {
							getContext().getString(R.string.hot_no_new_news);
						} else {
							if (searchMode) {
								getContext().getString(R.string.search_no_new_news);
							} else {
								if (NetworkUtil.isNetworkAvailable()) {
									getContext().getString(R.string.no_new_news);
								}
							}
						}
					}
				} else {
					if (dataSource.getNewsList().size() > 0 && dataSource.getNewsList().get(0).dtype == 10) {
						getContext().getString(R.string.has_new_jokes, dataSource.getTotal());
					} else {
						getContext().getResources().getQuantityString(R.plurals.has_new_news,
								dataSource.getTotal(), dataSource.getTotal());
					}
				}
			} catch (Exception e) {
			}
		}

		// Cached results hide the list while the adapter redraws, then show it again, and show the
		// sticky divider when itemList has entries.
		if (fromCache && adapter != null) {
			setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			setVisibility(View.VISIBLE);
			if (dateDivider != null && itemList.size() > 0) {
				dateDivider.setVisibility(View.VISIBLE);
			}
		}
		// The final empty state follows the source's list size; a null list counts as empty.
		if (statusListener != null) {
			statusListener.setLoading(false);
			LinkedList<NewsItem2> items = dataSource.getNewsList();
			if (items != null && items.size() > 0) {
				statusListener.setEmpty(false);
			} else {
				statusListener.setEmpty(true);
			}
		}
	}

	public void setSearchErrorListener(SearchErrorListener searchErrorListener) {
		this.searchErrorListener = searchErrorListener;
	}

	public interface SearchErrorListener {
		void onSearchError();
	}

	/**
	 * With a context that is not an Activity, nothing is started.
	 */
	private void startActivityWithTransition(Intent intent) {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
		}
	}

	public int getCurrentCount() {
		return (dataSource == null || dataSource.getNewsList() == null) ? 0 : dataSource.getNewsList().size();
	}

	private boolean searchMode;

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	// Draws the sticky date divider on top of the list.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dateDivider != null && dateDivider.getVisibility() != View.GONE) {
			drawChild(canvas, dateDivider, 0);
		}
	}

	// Lays out the sticky date divider at its top margin.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (dateDivider != null) {
			MarginLayoutParams margin = (MarginLayoutParams) dateDivider.getLayoutParams();
			// Before API 11, setHeaderOffset stores the offset in topMargin, so this places the
			// divider there; later versions move it by translation and topMargin keeps its
			// inflated value.
			final int dividerTop = margin.topMargin;
			dateDivider.layout(0, dividerTop, dateDivider.getMeasuredWidth(), dateDivider.getMeasuredHeight()
					+ dividerTop);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (dateDivider != null && dateDivider != null) {
			// The divider is measured at the list's exact width with unbounded height; its first
			// measured size becomes the rectangle that setHeaderOffset invalidates.
			measureChild(dateDivider, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			if (headerWidth == Integer.MIN_VALUE || headerHeight == Integer.MIN_VALUE) {
				headerWidth = dateDivider.getMeasuredWidth();
				headerHeight = dateDivider.getMeasuredHeight();
			}
		}
	}

	@TargetApi(11)
	final void setHeaderOffset(int offset) {
		if (headerOffset == Integer.MIN_VALUE || headerOffset != offset) {
			headerOffset = offset;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dateDivider.setTranslationY(headerOffset);
			} else {
				MarginLayoutParams mlp = (MarginLayoutParams) dateDivider.getLayoutParams();
				mlp.topMargin = headerOffset;
				dateDivider.setLayoutParams(mlp);
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				dateDivider.setAlpha(1.0f + (float) offset / dateDivider.getMeasuredHeight());
			}
			invalidate(0, 0, headerWidth, headerHeight);
		}
	}

	/**
	 * Ignored when showFooter is false. A tap on the footer refreshes only once the source has
	 * reached its end.
	 */
	public void setFooterView(TextView footerView) {
		if (showFooter) {
			this.footerView = footerView;
			this.footerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dataSource != null && dataSource.isEndReached()) {
						onRefreshClick();
						AnalyticsTracker.trackStreamEndRefresh();
						EventReporter.reportEvent(EventName.streamEnd, null);
					}
				}
			});
		}
	}

	public interface BeforeRefreshListener {
	}

	public int getLastReachedPosition() {
		return lastReachedPosition;
	}

	public void setOnBeforeRefreshListener(BeforeRefreshListener listener) {
		this.beforeRefreshListener = listener;
	}

	public interface StatusListener {
		void setLoading(boolean loading);

		void setRefreshing(boolean refreshing);

		void setEmpty(boolean empty);

		ChannelSelectionCardView createChannelSelectionCard(ChannelFilterList channelFilterList);
	}

	/**
	 * Impressions are recorded before scrollToTop so they refer to the rows seen before the
	 * refresh.
	 */
	@Override
	public final void onRefreshClick() {
		recordImpressions(false);
		scrollToTop();
		if (statusListener != null) {
			statusListener.setRefreshing(true);
		}
	}

	@Override
	public final void onItemClick2(String docId, String id) {
		// A missing doc id or an empty video id does nothing.
		if (docId == null || id == null || id.length() <= 0) {
			return;
		}

		recordImpressions(false);
		// With the video app installed, every video in the source is passed to VideoActivity with
		// the tapped one selected; otherwise the single doc opens in GalriRenActivity.
		if (HipuApplication.getInstance().youtubeInstalled) {
			Activity activity = (Activity) getContext();
			ArrayList<String> videoIds = new ArrayList<String>();
			ArrayList<String> docIds = new ArrayList<String>();
			ArrayList<String> metas = new ArrayList<String>();
			ArrayList<String> tags = new ArrayList<String>();
			int selectedPos = 0;
			int index = 0;

			// selectedPos counts only videos with an id, not list rows, and stays 0 when no id
			// matches. Videos without tags add an empty tag, so tags stays parallel to videoIds.
			for (NewsItem2 item : dataSource.getNewsList()) {
				if (item.type == ArticleType.VIDEO) {
					String videoId = ((VideoItem) item.feedItem).videoId;
					if (videoId != null && videoId.length() > 0) {
						selectedPos = id.equals(videoId) ? index : selectedPos;
						videoIds.add(videoId);
						docIds.add(item.docId);
						VideoItem video = (VideoItem) item.feedItem;
						metas.add(video.meta);
						if (video.tags != null && video.tags.size() > 0) {
							tags.add(video.tags.get(0).name);
						} else {
							tags.add("");
						}
						index += 1;
					}
				}
			}
			Intent intent = VideoActivity.createIntent(activity, videoIds, selectedPos, docIds, metas, tags,
					channelId, channelName, actionSource, getSubChannelName());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(getContext(), GalriRenActivity.class);
			intent.putExtra("docid", docId);
			intent.putExtra("action_source", actionSource);
			intent.putExtra("channelid", channelId);
			intent.putExtra("channel_name", channelName);
			intent.putExtra("actionBarTitle", actionBarTitle);
			intent.putExtra("sub_channel_name", getSubChannelName());
			startActivityWithTransition(intent);
		}
	}

	/** Reports the read records of the cards up to the last reached position. **/
	public final void recordImpressions(boolean changeChannel) {
			String lastSeenId = null;
			// Falls back to the last visible position when scrolling has not yet stopped anywhere.
			int pos = getLastReachedPosition();
			if (pos < 0) {
				pos = getLastVisiblePosition();
			}
			// Clamps the start to the last adapter index: a position of 12 in a 10-row adapter
			// becomes 9. An empty adapter leaves -1, so the loop below does nothing.
			while (pos >= getAdapter().getCount()) {
				pos--;
			}

			if (changeChannel) {
				String name;
				if ("-999".equals(channelId)) {
					name = HipuApplication.getInstance().getString(R.string.main_page_channel);
				} else {
					Channel chn = SessionManager.getInstance().getCurrentUserData().findChannelById(channelId);
					name = chn != null ? chn.title : null;
				}

				AnalyticsTracker.trackChannelChange(name, getSubChannelName(), pos);
			}
			// This local set of channel ids shadows the dataSource field inside the method.
			HashSet<String> dataSource = new HashSet<String>();

			HashMap<String, Set<String>> maskRecords = new HashMap<String, Set<String>>();
			for (; pos >= 0; pos--) {
				Object obj = getAdapter().getItem(pos);
				if (obj instanceof CardItem) {
					CardItem card = (CardItem) obj;
					if (card.cardType == ArticleType.NEWS) {
						NewsItem2 item = (NewsItem2) card.data;
						if (item != null) {
							if (item.reportable) {
								addToChannelDocMap(maskRecords, item.channelId, item.docId);
							}
							// Walking backwards, the first news card found is the furthest one
							// down, and it is the one reported as last seen.
							lastSeenId = lastSeenId == null ? item.docId : lastSeenId;
							dataSource.add(item.channelId);
						}
					} else if (card.cardType == ArticleType.VIDEO) {
						// Video cards are grouped under the meta of their extra info rather than a
						// channel id.
						if (((NewsItem2) card.data).reportable) {
							String topChnId = ((VideoItem) card.extraInfo).meta;
							String docId = ((VideoItem) card.extraInfo).docId;
							addToChannelDocMap(maskRecords, topChnId, docId);
						}
					} else if (card.cardType == ArticleType.INSTANT_FEEDBACK) {
						InstantFeedbackCard feed = (InstantFeedbackCard) card.data;

						for (NewsItem2 newsItem : feed.documents) {
							if (newsItem.reportable) {
								addToChannelDocMap(maskRecords, newsItem.channelId, newsItem.docId);
							}
						}
					}
				}
			}

			// Sent on every call, even with no reportable cards.
			EventReporter.reportChangeChannel(maskRecords, channelId, getSubChannelName());
			if (lastSeenId != null) {
				{
					EventReporter.reportBrowseChannel(lastSeenId, dataSource);
				}
				// The reached position is reset only for a channel change that found at least one
				// news card.
				if (changeChannel) {
					lastReachedPosition = -1;
				}
			}
	}

	/**
	 * Groups doc ids by channel id, with null accepted as a key. Example: (A, d1), (A, d2), (B,
	 * d3) gives {A: {d1, d2}, B: {d3}}; a repeated doc id is stored once.
	 */
	private static void addToChannelDocMap(HashMap<String, Set<String>> maskRecords, String channelId, String docId) {
		if (maskRecords.containsKey(channelId)) {
			Set<String> docIds = maskRecords.get(channelId);
			docIds.add(docId);
			maskRecords.put(channelId, docIds);
		} else {
			Set<String> docIds = new HashSet<String>();
			docIds.add(docId);
			maskRecords.put(channelId, docIds);
		}
	}

	/**
	 * Returns "all" without sub-channels, otherwise their titles joined by commas, e.g. [World,
	 * Tech] gives "World,Tech".
	 */
	public String getSubChannelName() {
		if (subChannels == null || subChannels.size() == 0) {
			return "all";
		} else {
			StringBuilder sb = new StringBuilder();
			for (Channel ch : subChannels) {
				sb.append(ch.title).append(",");
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
	}

    /**
     * EventBus calls these on the main thread only while the view is attached. Ad and text events
     * reset the adapter only when their card lies in the visible range; image and video events
     * pass the range 0 to -1.
     */
    public void onEventMainThread(final BaseCard event) {
        if (event instanceof AdCard || event instanceof TextCard) {
            if (adapter != null && adapter.containsCard(event.label, getFirstVisiblePosition(), getLastVisiblePosition())) {
                resetAdapter();
            }
        } else if (event instanceof ImageItem) {
            if (adapter != null && adapter.containsCard(event.label, 0, -1)) {
                resetAdapter();
            }
        } else if (event instanceof VideoItem2) {
            if (adapter != null && adapter.containsCard(event.label, 0, -1)) {
                resetAdapter();
            }
        }
    }

    public void onEventMainThread(final BaseItem event) {
        // A counted event for this channel resets the adapter and jumps to the position given by
        // its count; a header event for any other channel resets the adapter.
        if (event instanceof CountedItem) {
            if (channelId != null && TextUtils.equals(event.label, channelId)) {
                resetAdapter();
                setSelection(((CountedItem) event).count);
            }
        } else if (event instanceof HeaderItem) {
            if (!TextUtils.equals(((HeaderItem) event).label, channelId)) {
                resetAdapter();
            }
        }
    }

    // Counts the distinct joke and image news cards shown between the given positions.
    private void countViewedDocs(int firstPosition, int lastPosition) {
        // lastPosition is inclusive. A doc is counted once for the view's lifetime, because
        // viewedDocIds is never cleared here.
        for (int i = firstPosition; i <= lastPosition; i++) {
            CardItem item = (CardItem) adapter.getItem(i);
            // Only joke cards and the one-, multi- and big-image news states are counted.
            if (item != null && (item.cardState == ViewType.JOKE || item.cardState == ViewType.NEWS_BIG_IMAGE
                    || item.cardState == ViewType.NEWS_MULTI_IMAGE || item.cardState == ViewType.NEWS_ONE_IMAGE)) {
                NewsItem2 news = (NewsItem2) item.data;
                if (viewedDocIds.add(news.docId)) {
                    viewedCount++;
                }
            }
        }
    }

    private void openPictureSlides(PictureItem picture) {
        int selectedPos = 0;
        Activity activity = (Activity) getContext();
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<String> docIds = new ArrayList<String>();
        int index = 0;
        // selectedPos is the index among pictures with a URL, and stays 0 without a match.
        // Precondition: picture and its image are non-null.
        for (NewsItem2 item : dataSource.getNewsList()) {
            if (item.type == ArticleType.PICTURE) {
                String imageUrl = ((PictureItem) item.feedItem).image;
                if (imageUrl != null && imageUrl.length() > 0) {
                    if (picture.image.equals(imageUrl)) {
                        selectedPos = index;
                    }
                    imageUrls.add(imageUrl);
                    docIds.add(item.docId);
                    index++;
                }
            }
        }
        // The slide view always gets the BEAUTY action source and the "Beauty" label, whatever
        // channel the list shows.
        activity.startActivity(SlideViewActivity.buildIntent(getContext(), docIds, imageUrls, selectedPos,
                ActionSource.BEAUTY, channelId, "Beauty", sourceType, getSubChannelName()));
    }

    /**
     * Beauty-image cards open the slide view and report the entry and article view there. Every
     * other card opens GalriRenActivity with the list's channel, keyword and source context; a
     * null news item does nothing.
     */
    private void openNews(final CardItem cardItem) {
        NewsItem2 news = (NewsItem2) cardItem.data;

        if (news == null) {
            return;
        }

        if (cardItem.cardState == ViewType.NEWS_BEAUTY_IMAGE && news.image != null) {
            String subChannels = getSubChannelName();
 			SlideViewActivity.start(getContext(), news.image,
                    news, 1, ActionSource.BEAUTY, subChannels);

       		EventReporter.reportEnterNews(news.docId, news.source,
                    null, null, ActionSource.BEAUTY, news.channelId, sourceType, null, null, subChannels);
 			AnalyticsTracker.trackArticleView(ActionSource.BEAUTY, "Beauty", null,
                    news.docId, null, subChannels);
        } else {
            Intent newIntent = new Intent(getContext(), GalriRenActivity.class);
            newIntent.putExtra("docid", news.docId);
            newIntent.putExtra("index", cardItem.index);
            newIntent.putExtra("source_type", sourceType);
            newIntent.putExtra("action_source", actionSource);
            newIntent.putExtra("channelid", channelId);
            newIntent.putExtra("channel_name", channelName);
            newIntent.putExtra("sub_channel_name", getSubChannelName());
            newIntent.putExtra("actionBarTitle", actionBarTitle);
            newIntent.putExtra("keywords", keywords);
            newIntent.putExtra("wordId", wordId);
            newIntent.putExtra("sourcename", sourceName);
            newIntent.putExtra("params", params);
            newIntent.putExtra("refineView", false);
            newIntent.putExtra("has_sticky_date_header", stickyDateEnabled);

            if (news.viewType == NewsItem2.DisplayType.Web) {
                newIntent.putExtra("quick_view", false);
            }
            if (!TextUtils.isEmpty(ptTag)) {
                newIntent.putExtra("PT", ptTag);
            }

            if (!TextUtils.isEmpty(cardItem.text)) {
                newIntent.putExtra("description", cardItem.text);
            }
            LinkedList<NewsItem2> list = dataSource.getNewsList();

            if (dataSource != null) {
                // The session's scene controller becomes this list's source before the article
                // opens.
                SessionManager.getInstance().sceneController = dataSource;
            }

            // Errors in the logging below are swallowed so the article still opens.
            try {
                int firstVisible = getFirstVisiblePosition();
                int lastVisible = getLastVisiblePosition();
                int itemCount = lastVisible - firstVisible;
                String[] docIds = new String[itemCount + 1];
                String[] sourceDomains = sourceType == 1 ? new String[itemCount] : null;
                for (int i = firstVisible; i < lastVisible; ++i) {
                    View v = getChildAt(i);
                    if (v != null && v.getTag() != null) {
                        NewsItem2 aNews = null;
                        Object cardData = v.getTag();
                        if (cardData instanceof CardItem) {
                            CardItem card = (CardItem) cardData;
                            if (card.cardType == ArticleType.NEWS || card.cardType == ArticleType.NEWSLIST) {
                                aNews = (NewsItem2) card.data;
                                if (aNews != null) {
                                    docIds[i] = aNews.docId;
                                    if (sourceType == 1) {
                                        sourceDomains[i - firstVisible] = aNews.source;
                                    }
                                }
                            }
                        }
                    }
                }
                String originSource = news == null ? null : news.source;
                if (!TextUtils.isEmpty(originSource)) {
                    channelId.startsWith("-");
                }
                if (news.dtype != 4) {
                }
                // Source type 15 writes a readPushContent log event and, when a PT tag is set,
                // stores it in LogContext.
                if (sourceType == 15) {
                    getContext();
                    String docId = news.docId;
                    String pt = ptTag;
                    JSONObject object = new JSONObject();
                    JsonUtil.putStringIfNotEmpty(object, "actionSrc", "pushNewsList");
                    JsonUtil.putStringIfNotEmpty(object, "rtype", "news");
                    JsonUtil.putStringIfNotEmpty(object, "rid", docId);
                    JsonUtil.putStringIfNotEmpty(object, "PT", pt);
                    LogEvent logEvent = new LogEvent();
                    logEvent.setSubTypeWithContext("readPushContent", object);
                    ReportLogWriter.write(logEvent.toString());
                    if (!TextUtils.isEmpty(pt)) {
                        LogContext.put("PT", pt);
                    }
                }
            } catch (Exception e) {
            }
            startActivityWithTransition(newIntent);
        }
    }

    /**
     * Asks for docs related to the clicked one. With more than one result they become an
     * InstantFeedbackCard inserted right after the clicked doc, with an id taken from the card's
     * hash code. Example: clicked doc at index 4 inserts at 5; a doc not found gives -1 + 1 = 0
     * and nothing is inserted.
     */
    private void tryGetRelation(final String docId) {
        ChannelNewsListRequest req = new ChannelNewsListRequest(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                ChannelNewsListRequest request = (ChannelNewsListRequest) task;
                if (request.getResult().isSuccess() && request.response.success) {
                    List<NewsItem2> items = request.items;
                    if (items != null && items.size() > 1) {
                        NewsItem2 item = new NewsItem2();
                        InstantFeedbackCard instantFeedbackCard = InstantFeedbackCard.fromDocuments(items);
                        item.feedItem = instantFeedbackCard;
                        item.type = instantFeedbackCard.type;
                        item.docId = String.valueOf(instantFeedbackCard.hashCode());
                        if (dataSource != null) {
                            int insertPos = dataSource.indexOf(docId);
                            insertPos++;
                            if (insertPos > 0) {
                                dataSource.insertItem(item, insertPos);
                                InstantFeedbackCardView.pendingAnimationKey = item.docId;
                            }
                        }
                    }
                }
            }
            @Override
            public void onCancel() {}
        }, (byte) 0);
        req.request.putParam("cstart", 0);
        req.request.putParam("infinite", "true");
        req.request.setPath("channel/news-list-for-best-channel");
        req.apiName = "news-list-for-instant-feedback";
        String ts = TimeFormatUtil.getNowWithZone();
        try {
            // The timestamp is URL-encoded as UTF-8; if encoding throws, the ts parameter is left
            // out.
            req.request.putParam("ts", URLEncoder.encode(ts, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        req.cursor = "channel/news-list-for-best-channel";
        req.request.method = "POST";
        req.isPost = true;
        req.request.cacheEnabled = true;
        req.request.putParam("mode", "instantfeedback");
        req.request.putParam("click_docs", docId);
        req.addDefaultFields();
        req.waitForSession();
    }
}
