/*
 * Displays one article in a two-page ViewPager, where one page is the quick view and the other the
 * web page, with a toolbar for liking, sharing, commenting and following the article's channel.
 * The article id and its context come from intent extras, a browser or deep-link URI, or saved
 * state. loadArticle builds a NewsItem2 from the handed-over list, a bare item or the local
 * content store, then binds it or sends a ContentRequest. taskListener merges each response into
 * news, binds it, saves history and prefetches the next few list items. SessionManager is the
 * shared state: it hands over the list, records visited documents and receives the list position
 * on back.
 */
package com.jalrelia.yidian.ui.content;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.HipuService;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.data.NewsTag;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.comment.CommentActivity;
import com.jalrelia.yidian.ui.comment.RelatedChannelCard;
import com.jalrelia.yidian.ui.guide.CommentLoginActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;
import com.jalrelia.yidian.ui.widgets.SettingsToggle;
import com.galriren.ui.RoundCornerTextView;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdPlacement;
import unnamed.AnalyticsTracker;
import unnamed.ChannelManager;
import unnamed.ClearUnreadPushRequest;
import unnamed.Channel;
import unnamed.Comment;
import unnamed.CommentTextBuilder;
import unnamed.ContentRequest;
import unnamed.CardItem;
import unnamed.EventReporter;
import unnamed.ExploreChannel;
import unnamed.ExploreV3Fragment;
import unnamed.FeedItemBuilder;
import unnamed.FtueManager;
import unnamed.JsonUtil;
import unnamed.LikeNewsRequest;
import unnamed.LikeUrlRequest;
import unnamed.NewsCache;
import unnamed.NewsDatabase;
import unnamed.NewsItem2;
import unnamed.NewsList;
import unnamed.NewsPagerAdapter;
import unnamed.NewsShareInfo;
import unnamed.NewsViewListener;
import unnamed.NoOpTask;
import unnamed.PlaceholderRequest;
import unnamed.PushMessage;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TimeFormatUtil;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;
import unnamed.LabelCount;
import unnamed.FontUtils;

/**
 * Implements ItemActionListener so clicks on related items open a nested copy of this screen
 * (onItemClick), and ResultListener so cardItems is rebuilt when the handed-over list reloads.
 */
public class GalriRenActivity extends HipuBaseAppCompatActivity implements
		NewsViewListener.ItemActionListener, NewsList.ResultListener {

	private static final String TAG = GalriRenActivity.class
			.getSimpleName();
	/**
	 * Compared against every ContentRequest result to tell the main article apart from prefetched
	 * neighbours.
	 */
	protected String docId;
	protected String channelId;
	protected String channelName;
	private String subChannelName;
	protected String keywords;
	protected String sourceName;
	protected String actionBarTitle;
	/**
	 * Channel used in enter/click events and as the visitedDocs label; onCreate sets it to "-999"
	 * for sourceType 1, "-998" for sourceType 4, and channelId otherwise.
	 */
	String reportChannelId;
	private String srcDocId;
	private String pushId;
    private String referrer;
	public View maskView;
	public ProgressBar progressBar;

	protected NewsItem2 news;
	private String metaData;
	String mainHtml = null;

	/**
	 * Position of this article in cardItems; picks news in loadArticle, starts the prefetch window
	 * and is written to SessionManager.newsOffset on back.
	 */
	protected int index = 0;
	/**
	 * Selects how news is built: 10 and 16 are the push paths, 11 is set for browser and deep-link
	 * opens, 18 is what onItemClick passes, and -1 is the default.
	 */
	protected int sourceType = -1;
	protected Bundle params = null;
	protected boolean hasStickyDateHeader = false;
	private EventReporter.ActionSource actionSource;

	private int listPosition = -1;
	private int newsPosition = -1;

	int mtype = 0;

	String title = null;
	String description = null;
	boolean refineView = false;
	/**
	 * Feed cards built from newsList; loadArticle indexes it with index, and prefetchRelatedNews
	 * scans the cards that follow.
	 */
	private ArrayList<CardItem> cardItems = new ArrayList<>();
	/**
	 * Taken once from SessionManager.sceneController; this activity registers as its listener and
	 * removes itself in onNewIntent and onDestroy.
	 */
	NewsList newsList = null;
	String pt = null;
	private String originalChannelId = null;

	boolean mustRefresh = false;
	/**
	 * Neighbour items whose content has been requested by prefetch but not yet answered, so the
	 * same item is not asked for twice.
	 */
	LinkedList<NewsItem2> pendingNews = new LinkedList<NewsItem2>();

	RoundCornerTextView followButton = null;
	TextView commentCountView = null;
	ImageView likeButton = null;
	View toolbarContainer = null;
	private View forwardButton = null;
	TextView toolbarTitle = null;
	private String commentHint;
	protected Comment replyTarget;
	ViewPager viewPager = null;
	NewsPagerAdapter pagerAdapter = null;
	TextView toolbarAddress = null;

	/**
	 * The prefetch loop in prefetchRelatedNews runs only while this is true; otherwise no
	 * neighbour request is sent.
	 */
	boolean prefetchEnabled = false;

	boolean toggleChecked = false;

	/**
	 * Milliseconds accumulated between onResume and onPause; onBackPressed adds the still-open
	 * span starting at resumeTime.
	 */
	long totalReadTime = 0;
	long resumeTime = 0;

	BroadcastReceiver fontSizeReceiver = null;

	View topOverlay = null;
	View bottomOverlay = null;
	WindowManager windowManager = null;
	public String pageName;

	/**
	 * From the "quick_view" extra, default true; decides which pager position counts as the web
	 * page and whether the toggle starts checked.
	 */
	private boolean quickView = false;
	/**
	 * One callback for every request the activity sends; it branches on the request's type.
	 */
	TaskListener taskListener = new TaskListener() {
		@Override
		public final void onCancel() {
		}

		@Override
		public final void onTaskDone(Task task) {
			// Detaches the finished task from the listeners the activity registered through
			// addListener.
			removeListener(task);

			if (task instanceof ContentRequest) {
				ContentRequest request = (ContentRequest) task;
				if (pagerAdapter != null) {
					if (!request.getResult().isSuccess()) {
						// The toast appears only for failure codes 3 or 4 and only when the first
						// requested id is the shown article, so failed prefetches stay silent.
						if (request.getResult().code == 4 || request.getResult().code == 3) {
							if (request.docIds != null) {
								if (request.docIds.length > 0 && request.docIds[0].equalsIgnoreCase(docId)) {
									ToastUtil.showToast(R.string.network_error, false);
								}
							}
						}
						// A failed request that included the shown article switches the pager to
						// its failed state; the success check below still runs afterwards.
						if (request.docIds != null) {
							for (int i = 0; i < request.docIds.length; i++) {
								if (request.docIds[i] != null && request.docIds[i].equals(docId)) {
									if (pagerAdapter != null) {
										pagerAdapter.showLoadFailed();
									}
									break;
								}
							}
						}
					}

					// if success
					if (request.response.code == 0) {
						// Answered ids leave pendingNews; the loop breaks right after remove, so
						// the iterator is not advanced after the list was changed, which would
						// throw ConcurrentModificationException.
						if (request.docIds != null) {
							for (String docId : request.docIds) {
								if (docId != null) {
									for (NewsItem2 n : pendingNews) {
										if (n.docId.equals(docId)) {
											pendingNews.remove(n);
											break;
										}
									}
								}
							}
						}

						LinkedList<NewsItem2> documents = request.documents;

						if (documents == null) {
							return;
						}

						for (int i = 0; i < documents.size(); i++) {
							NewsItem2 newsItem = documents.get(i);
							// A matching document is the main article; the others are prefetched
							// neighbours handled in the else branch.
							if (newsItem.docId.equals(docId)) {
								// news is null after fetchDocument or the cache-miss push path, so
								// the response item becomes news as it is.
								if (news == null) {
									news = newsItem;
									news.contentLoaded = true;
									updateCommentCount();
								} else {
									// Merge into the existing item: content, info, type and ads
									// come from the server, while a known title, snippet or
									// non-negative comment count is kept.
									if (news.docId == null) {
										news.docId = newsItem.docId;
									}
									news.contentLoaded = true;
									news.content = newsItem.content;
									news.displayInfo = newsItem.latestInfo;
									if (news.commentCount < 0) {
										news.commentCount = newsItem.commentCount;
									}
									news.detailInfo = newsItem.detailInfo;
									news.extraInfo = newsItem.extraInfo;
									if (TextUtils.isEmpty(news.title)) {
										news.title = newsItem.title;
									}
									news.type = newsItem.type;

                                    // Yes/no and testing articles without a display type get
                                    // displayType 2 and a built app URL; a non-empty server URL
                                    // set below replaces that URL.
                                    if ((news.type == NewsItem2.ArticleType.YES_NO_QUESTION || news.type == NewsItem2.ArticleType.TESTING) && news.displayType == 0) {
                                        news.displayType = 2;
                                        news.url = "http://www.app.example/n/" + docId + "/?s=android";
                                    }

									updateCommentCount();
									if (TextUtils.isEmpty(news.snippet)) {
										news.snippet = newsItem.snippet;
									}
                                    if (!TextUtils.isEmpty(newsItem.url)) {
                                        news.url = newsItem.url;
                                    }
									news.ads = newsItem.ads;
								}
								// For sourceType 10 and 11, loadArticle runs again; with content
								// now set it prefetches, binds and records the visit in
								// visitedDocs.
								if (sourceType == 10 || sourceType == 11) {
									loadArticle();
								} else {
									pagerAdapter.bindArticle(GalriRenActivity.this, news, channelId, keywords, mainHtml);
	                                refreshToolbarAddress();
	                                updateFollowButton();
								}
                                if (news != null && news.type != NewsItem2.ArticleType.UNKNOWN) {
                                    NewsDatabase.saveHistory(news);
                                }
                                // The interstitial is prepared once the main article's ads are
                                // known, so onBackPressed can show it if it loaded.
                                loadInterstitialAd();
							} else {
								// update corresponding sceneController news from here
								if (newsList != null) {
									List<NewsItem2> controllerList = newsList.getNewsList();
									if (controllerList != null) {
										for (NewsItem2 item : controllerList) {

											if (item.docId.equals(newsItem.docId)) {
												item.content = newsItem.content;
												item.displayInfo = newsItem.latestInfo;
												item.extraInfo = newsItem.extraInfo;
												item.contentLoaded = true;
                                                if (!TextUtils.isEmpty(newsItem.url)) {
                                                    item.url = newsItem.url;
                                                }
												break;
											}
										}
									}
								}
							}
						}
					} else {
						// A non-zero response code gets the same failed-state handling as a failed
						// task.
						if (request.docIds != null) {
							for (int i = 0; i < request.docIds.length; i++) {
								if (request.docIds[i] != null && request.docIds[i].equals(docId)) {
									if (pagerAdapter != null) {
										pagerAdapter.showLoadFailed();
									}
									break;
								}
							}
						}
					}

					// Runs after every ContentRequest while the adapter exists, success or not;
					// pendingNews keeps the next window from repeating ids still in flight.
					prefetchRelatedNews();
				}
			} else if (task instanceof LikeNewsRequest) {
				try {
					LikeNewsRequest request = (LikeNewsRequest) task;
					String docId = request.docId;
					if (request.getResult().isSuccess() && request.response.success) {
						// Only a like for another document updates the list; the shown article's
						// state was already flipped locally in onLikeClicked.
						if (news == null || !TextUtils.equals(news.docId, docId)) {
							if (newsList != null) {
								newsList.setItemState(docId, request.likeStatus);
							}
						}
					}
				} catch (Exception e) {
				}
			} else if (task instanceof NoOpTask) {
			} else if (task instanceof PlaceholderRequest) {
			}
		}
	};
	private InterstitialAd interstitialAd = null;
	private String interstitialPlacementId = null;
	/**
	 * Listener that only reports interstitial clicks and displays to analytics, tagged with the
	 * placement id saved in loadInterstitialAd.
	 */
	InterstitialAdListener interstitialListener = new InterstitialAdListener() {

		@Override
		public void onError(Ad ad, AdError error) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
			AnalyticsTracker.trackFacebookInterstitialClick(interstitialPlacementId);
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			AnalyticsTracker.trackFacebookInterstitialView(interstitialPlacementId);
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
		}
	};
	private boolean shareInProgress = false;
	private ArrayList<NewsItem2.ChannelTag> channelTags = null;
	/**
	 * The button's tag is the ChannelTag set in updateFollowButton; its booked flag decides
	 * between unfollowing and following.
	 */
	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (v.getId() == R.id.follow_channel_btn) {
				NewsItem2.ChannelTag tag = (NewsItem2.ChannelTag) v.getTag();
				if (tag.booked) {
					// unfollow
					ChannelManager.getInstance().removeChannels(channelOpCallback, tag.getChannel());
				} else {
					ChannelManager.getInstance().addChannels("articlePage", channelOpCallback, tag.getChannel());
					AnalyticsTracker.trackFollowButton(toggleChecked? AnalyticsTracker.quickViewPageName : AnalyticsTracker.articlePageName);
				}
			}
		}
	};
	/**
	 * Both overloads refresh the follow button and the pager data on code 0 and show a failure
	 * toast otherwise; they differ only in the success message.
	 */
	ChannelManager.ChannelOpCallback channelOpCallback = new ChannelManager.ChannelOpCallback() {
		@Override
		public final void onResult(int code, Channel... channel) {
			if (code == 0) {
				refreshFollowState();
				pagerAdapter.refreshNewsData();
				ToastUtil.showToast(R.string.book_channel_suc_tip, true);
			} else {
				ToastUtil.showToast(R.string.operation_fail, false);
			}
		}

		@Override
		public final void onResult(int code, String... channelId) {
			if (code == 0) {
				refreshFollowState();
				pagerAdapter.refreshNewsData();
				ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
			} else {
				ToastUtil.showToast(R.string.operation_fail, false);
			}
		}
	};

	/**
	 * pageName is the source passed to the comment, like and share events.
	 */
	public GalriRenActivity(String pageName) {
		this.pageName = pageName;
	}
	/**
	 * The framework creates activities through this no-argument constructor.
	 */
	public GalriRenActivity() {  // Default page name
		this("newsContentView");
	}

	/**
	 * Lets the quick view fragment's related-channel card tell the toolbar follow button to
	 * re-read the follow state.
	 */
	RelatedChannelCard.BookStateListener relatedChannelListener = new RelatedChannelCard.BookStateListener() {

		@Override
		public final void onBookStateChanged() {
			refreshFollowState();

		}

	};

	/**
	 * Handles a new intent delivered to this running activity: a browsable VIEW intent takes its
	 * id from the "docid" query parameter, and any other intent reloads the extras and drops the
	 * list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Intent activityIntent = intent;

		String action = activityIntent.getAction();
		Set<String> categories = activityIntent.getCategories();
		if (action != null && action.equals(Intent.ACTION_VIEW) && categories != null
				&& categories.contains(Intent.CATEGORY_BROWSABLE)) {
			// deeplink
			docId = activityIntent.getData().getQueryParameter("docid");
			if (docId == null) {
				finish();
			} else {
				sourceType = 11;
				fetchDocument();
			}
		} else {
			docId = intent.getStringExtra("docid");
            metaData = intent.getStringExtra("meta");
			index = intent.getIntExtra("index", 0);
			sourceType = intent.getIntExtra("source_type", -1);
			actionSource = (EventReporter.ActionSource) intent.getSerializableExtra("action_source");
			new StringBuilder("new activity onNewIntent: source_type:").append(sourceType);
			channelId = intent.getStringExtra("channelid");
			channelName = intent.getStringExtra("channel_name");
			keywords = intent.getStringExtra("keywords");
			sourceName = intent.getStringExtra("sourcename");
			actionBarTitle = intent.getStringExtra("actionBarTitle");
			title = intent.getStringExtra("title");
			if (newsList != null) {
				newsList.removeListener(this);
			}
			// The old list no longer matches the new article, so its listener is removed and the
			// reference cleared.
			newsList = null;

			// sourceType 10 goes through the cache-or-request push loader, 16 builds a bare push
			// item, and the rest go through loadArticle.
			if (sourceType == 10) {
				pt = intent.getStringExtra("PT");
				loadFromPushOrCache();
			} else if (sourceType == 16) {
				setupPushNotification();
			} else {
				loadArticle();
			}
			SessionManager.getInstance().lastPushNews = docId;

		}
	}

	/**
	 * Views and the pager adapter are set up before any loading, because every loader calls
	 * pagerAdapter.bindArticle and updates toolbar views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String firstKeyword = null;
		super.onCreate(savedInstanceState);
		HipuApplication.getInstance().applyTheme(this);

		sourceType = getIntent().getIntExtra("source_type", -1);
		quickView = getIntent().getBooleanExtra("quick_view", true);
		setContentView(R.layout.particle_news_layout);
		UserAccount account = SessionManager.getInstance().getAccount();
		// Starts the service when there is no account or its user id is negative.
		if (account == null || account.userId < 0) {
			HipuApplication.startHipuService(this);
		}

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (!quickView) {
	        progressBar.setVisibility(View.VISIBLE);
        }
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), quickView, this);
		if (pagerAdapter.quickViewFragment != null) {
			pagerAdapter.quickViewFragment.relatedChannelListener = relatedChannelListener;
		}
		viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The progress bar shows on the same position that updateToolbarAddress treats as the
            // web page: any non-zero position in quick view mode, otherwise position 0.
            @Override
            public void onPageSelected(int position) {
                if (progressBar != null) {
                    if (quickView) {
                        if (position != 0) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (position == 0) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
		SettingsToggle quickViewToggle = (SettingsToggle) findViewById(R.id.view_toggle);
		quickViewToggle.setOnClickListener(new SettingsToggle.OnToggleListener() {
			@Override
			public void onToggle(boolean selected) {

				if (viewPager != null) {
					// 1 - current flips between the two pages, e.g. 1 becomes 0; the toolbar label
					// is updated for the target before the pager moves.
					int newPosition = 1 - viewPager.getCurrentItem();
					if (viewPager != null) {
						updateToolbarAddress(newPosition);
						if (newPosition == 0) {
							viewPager.setCurrentItem(0, false);
						} else {
							viewPager.setCurrentItem(1, false);
						}
					}
				}
				toggleChecked = selected;
				AnalyticsTracker.trackQuickViewButton(toggleChecked);
			}
		});
		if (quickView) {
			quickViewToggle.setState(true);
			toggleChecked = true;
		}

		toolbarAddress = (TextView) findViewById(R.id.toolbar_address);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

		followButton = (RoundCornerTextView) findViewById(R.id.follow_channel_btn);
		followButton.setOnClickListener(followClickListener);

		commentCountView = (TextView) findViewById(R.id.text_comment);
		likeButton = (ImageView) findViewById(R.id.button_like);
		toolbarContainer = findViewById(R.id.toolbar_container);
		forwardButton = findViewById(R.id.button_forward);
		maskView = findViewById(R.id.mask);

		InputStreamReader inputStreamReader = null;

		// Loads the main.html asset into mainHtml, which every bindArticle call receives; if
		// reading fails, mainHtml stays null.
		try {
			inputStreamReader = new InputStreamReader(getResources().getAssets().open("main.html"));
			char[] chars = new char[1024 * 10]; // allocate 10KB
			int len = inputStreamReader.read(chars);
			inputStreamReader.close();
			mainHtml = String.copyValueOf(chars, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}

		// Restore path; the keys match onSaveInstanceState, and news itself is restored, so
		// loadArticle can reuse it instead of rebuilding it.
		if (savedInstanceState != null) {
			docId = savedInstanceState.getString("docid");
            metaData = savedInstanceState.getString("meta");
            referrer = savedInstanceState.getString("referrer");
            reportChannelId = savedInstanceState.getString("report_channel_id");
            news = (NewsItem2) savedInstanceState.getSerializable("news");
			index = savedInstanceState.getInt("index", 0);
			new StringBuilder("initial index = ").append(index);
			sourceType = savedInstanceState.getInt("source_type", -1);
			actionSource = (EventReporter.ActionSource) savedInstanceState.getSerializable("action_source");
			channelId = savedInstanceState.getString("channelid");
			channelName = savedInstanceState.getString("channel_name");
			subChannelName = savedInstanceState.getString("sub_channel_name");
			srcDocId = savedInstanceState.getString("srcDocId");
			pushId = savedInstanceState.getString("pushId");
			keywords = savedInstanceState.getString("keywords");
			sourceName = savedInstanceState.getString("sourcename");
			actionBarTitle = savedInstanceState.getString("actionBarTitle");
			params = savedInstanceState.getBundle("params");
			hasStickyDateHeader = savedInstanceState.getBoolean("has_sticky_date_header");
			loadArticle();
		} else {
			Intent intent = getIntent();
			if (intent == null) {
				finish();
				return;
			}

			String action = intent.getAction();

			// Browser open: the second path segment is the id, e.g. path /n/abc gives segments [n,
			// abc] and docId abc; the "s" query parameter becomes the referrer.
			if (action != null && action.equals(Intent.ACTION_VIEW)) {
				Uri uri = intent.getData();
				if (uri == null) {
					return;
				}

				List<String> segs = new ArrayList<>(uri.getPathSegments());
				if (segs.size() > 1) {
					docId = segs.get(1);
				}
				referrer = uri.getQueryParameter("s");
				new StringBuilder("browser open app, docid = ").append(docId).append("; from: ").append(referrer);
				if (docId == null) {
					finish();
					return;
				}
				sourceType = 11;
				actionSource = EventReporter.ActionSource.DEEP_LINK;
				actionBarTitle = HipuApplication.getInstance().getString(R.string.main_page_channel);
				fetchDocument();
			} else {
				docId = intent.getStringExtra("docid");
                metaData = intent.getStringExtra("meta");
				new StringBuilder("docid=").append(docId);
				index = getIntent().getIntExtra("index", 0);
				new StringBuilder("initial index = ").append(index);
				mtype = getIntent().getIntExtra("mtype", 0);
				sourceType = getIntent().getIntExtra("source_type", -1);
				actionSource = (EventReporter.ActionSource) getIntent().getSerializableExtra("action_source");
				channelId = getIntent().getStringExtra("channelid");
				channelName = getIntent().getStringExtra("channel_name");
				subChannelName = getIntent().getStringExtra("sub_channel_name");
				actionBarTitle = getIntent().getStringExtra("actionBarTitle");
				srcDocId = getIntent().getStringExtra("srcDocId");
				pushId = getIntent().getStringExtra("pushId");
				title = getIntent().getStringExtra("title");
				// Fixed report channels for sourceType 1 and 4; every other source reports its own
				// channelId.
				if (sourceType == 1) {
					reportChannelId = "-999";
				} else if (sourceType == 4) {
					reportChannelId = "-998";
				} else {
					reportChannelId = channelId;
				}
				description = getIntent().getStringExtra("description");
				keywords = getIntent().getStringExtra("keywords");
				sourceName = getIntent().getStringExtra("sourcename");
				params = getIntent().getBundleExtra("params");
				refineView = getIntent().getBooleanExtra("refineView", false);
				hasStickyDateHeader = getIntent().getBooleanExtra("has_sticky_date_header", false);
				listPosition = getIntent().getIntExtra("list_position", -1);
				newsPosition = getIntent().getIntExtra("news_position", -1);

				// The list is handed over through SessionManager and cleared there, so only this
				// activity takes it.
				newsList = SessionManager.getInstance().sceneController;
				SessionManager.getInstance().sceneController = null;

				if (newsList != null) {
					cardItems = FeedItemBuilder.buildItems(newsList.getNewsList(), false);
					newsList.addListener(this);
				}
				SessionManager.getInstance().newsListCache = null;

				pt = intent.getStringExtra("PT");
				// Both push paths record docId as the last opened push article.
				if (sourceType == 10 || sourceType == 16) {
					if (sourceType == 16) {
						setupPushNotification();
					} else {
						loadFromPushOrCache();
					}
					SessionManager.getInstance().lastPushNews = docId;

				} else if (sourceType == 19) {
					news = new NewsItem2();
					news.docId = docId;
				}
			}
		}

		// sourceType 10 binds through loadFromPushOrCache instead. For a browser open, news is
		// null and cardItems is empty here, so loadArticle returns early and the ContentRequest
		// response binds later.
		if (sourceType != 10) {
			loadArticle();
		}

		if (actionBarTitle != null) {
			toolbarTitle.setText(actionBarTitle);
		}

	
		// Listens for font-size broadcasts for as long as the activity lives; onDestroy
		// unregisters it.
		fontSizeReceiver = new NewsItemReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrelia.yidian.news_activity.font_size_changed");
		registerReceiver(fontSizeReceiver, filter);

        // Clears the service's last push when it names the article now being opened.
        if (!TextUtils.isEmpty(docId)) {
            PushMessage push = HipuService.getLastPush();
            if (push != null) {
                if (docId.equals(push.rid)) {
                    HipuService.clearLastPush();
                }
            }
        }

		if (news != null) {
			if (news.tags != null && news.tags.size() > 0) {
				firstKeyword = news.tags.get(0).name;
			}
		}

        // Falls back to the article's own meta when no "meta" extra or saved value was given.
        if (metaData == null && news != null) {
            metaData = news.meta;
        }

        EventReporter.reportEnterNews(docId, reportChannelId, srcDocId, pushId, actionSource, metaData, sourceType, firstKeyword, referrer, subChannelName);
        AnalyticsTracker.trackArticleView(actionSource, channelName, firstKeyword, docId, referrer, subChannelName);
    }

	/**
	 * Keys must match the restore block in onCreate; the list, cards and positions are not saved,
	 * so a restored screen works from news alone.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("docid", docId);
		outState.putString("meta", metaData);
		outState.putString("referrer", referrer);
		outState.putString("report_channel_id", reportChannelId);
		outState.putString("sourcename", sourceName);
		outState.putString("channelid", channelId);
		outState.putString("channel_name", channelName);
		outState.putString("sub_channel_name", subChannelName);
		outState.putString("actionBarTitle", actionBarTitle);
		outState.putString("srcDocId", srcDocId);
		outState.putString("pushId", pushId);
		outState.putString("keywords", keywords);
		outState.putInt("source_type", sourceType);
		outState.putInt("index", index);
		outState.putSerializable("news", news);
		outState.putSerializable("action_source", actionSource);
		outState.putBundle("params", params);
		outState.putBoolean("has_sticky_date_header", hasStickyDateHeader);
	}

	/**
	 * Removes the list listener, the overlays and the font receiver. Exceptions from removeView
	 * are ignored, and the fields are cleared either way.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (newsList != null) {
			newsList.removeListener(this);
		}

		if (topOverlay != null && windowManager != null) {
			try {
				windowManager.removeView(topOverlay);
			} catch (Exception e) {
			}
			topOverlay = null;
		}

		if (bottomOverlay != null && windowManager != null) {
			try {
				windowManager.removeView(bottomOverlay);
			} catch (Exception e) {
			}
			bottomOverlay = null;
		}

		if (fontSizeReceiver != null) {
			this.unregisterReceiver(fontSizeReceiver);
			fontSizeReceiver = null;
		}
	}

	/**
	 * Builds news according to sourceType, fills its content from NewsDatabase, then fetches it or
	 * prefetches neighbours, binds it, and records the visit. Does nothing while docId is null.
	 */
	private void loadArticle() {
		if (docId != null) {
			if (sourceType == 6) {
				news = new NewsItem2();
				news.docId = docId;
				news.displayType = mtype;
			} else if (sourceType == 18) {
				// onItemClick starts this screen with sourceType 18 but passes no list or news
				// positions, so those items start as bare ones below.
				if (listPosition >= 0 && newsPosition >= 0) {
					if (SessionManager.getInstance().callbacks != null) {
						LinkedList<ExploreV3Fragment.ListItem> callbacks = SessionManager.getInstance().callbacks;
						if (listPosition < callbacks.size()) {
							ExploreV3Fragment.ListItem item = callbacks.get(listPosition);
							if (item != null) {
								if (item.type == ExploreV3Fragment.ItemType.TYPE_REC_CHN_ITEM) {
									ExploreChannel channel = item.channel;
									if (newsPosition < channel.articles.size()) {
										news = channel.articles.get(newsPosition);
										if (news != null) {
											if (!TextUtils.equals(news.docId, docId)) {
												news = null;
											}
										}
									}
								}
							}
						}
					}
				}
				if (news == null) {
					news = new NewsItem2();
					news.docId = docId;
					news.displayType = mtype;

				}
			} else if (sourceType == 5) {
				news = new NewsItem2();
				news.docId = docId;
			} else {
				// Default path: news is the card at index unless already set; an out-of-range
				// index or non-NewsItem2 data is caught and leaves news null.
				if (cardItems != null) {
					if (news == null) {
						try {
							news = (NewsItem2) cardItems.get(index).data;
						} catch (Exception e) {
						}
					}
				}
				// sourceType -1 replaces whatever was found with a bare item.
				if (sourceType == -1) {
					news = new NewsItem2();
					news.docId = docId;
				}
			}

			if (news == null) {
				return;
			}

			// Articles opened with sourceType 1 switch to their own channel; the original is kept
			// so onBackPressed reports the list's channel.
			if (sourceType == 1 && news.channelId != null) {
				originalChannelId = channelId;
				channelId = news.channelId;
			}

			// Fills the item from the local store; the cached content is JSON that is parsed to
			// fill fields the item still lacks.
			if (TextUtils.isEmpty(news.content)) {
				NewsItem2 cached = NewsDatabase.loadContent(docId);

				if (news != null && cached != null) {
					news.content = cached.content;
					news.contentExtra = cached.contentExtra;
					if (!TextUtils.isEmpty(cached.content)) {
						try {
							NewsItem2 parsed = NewsItem2.fromJson(new JSONObject(cached.content));
							news.detailInfo = parsed.detailInfo;
							news.extraInfo = parsed.extraInfo;
							if (TextUtils.isEmpty(news.url)) {
								news.url = parsed.url;
							}
							if (TextUtils.isEmpty(news.title)) {
								news.title = parsed.title;
							}
							// Bare items from sourceType -1 and 6 carry no source, publish, like
							// or comment data, so those fields come from the cache.
							if (sourceType == -1 || sourceType == 6) {
								news.sourceInfo = parsed.sourceInfo;
								news.publishInfo = parsed.publishInfo;
								news.likeCount = parsed.likeCount;
								news.liked = parsed.liked;
								news.commentCount = parsed.commentCount;
							}
							if (TextUtils.isEmpty(news.snippet)) {
								news.snippet = parsed.snippet;
							}
							if (news.commentCount < 0) {
								news.commentCount = parsed.commentCount;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					mustRefresh = news.needRefresh;
				}
			}
			updateCommentCount();

			// Still no content means a network fetch; otherwise neighbours are prefetched at once.
			if (TextUtils.isEmpty(news.content)) {
				fetchContent();
			} else {
				prefetchRelatedNews();
			}

			pagerAdapter.bindArticle(this, news, channelId, keywords, mainHtml);
			refreshToolbarAddress();
			updateFollowButton();

			// remember which channel this document was visited from
			SessionManager session = SessionManager.getInstance();
			// The flag is set once visitedDocs passes 600 entries; SessionManager.save then clears
			// the map.
			if (!session.clearVisited && session.visitedDocs.size() > 600) {
				session.clearVisited = true;
			}
			// An already visited document only gets its label replaced; a new one gets a fresh
			// LabelCount.
			if (session.visitedDocs.containsKey(docId)) {
				session.visitedDocs.get(docId).label = reportChannelId;
			} else {
				session.visitedDocs.put(docId, new LabelCount(reportChannelId));
			}
            if (news != null && news.type != NewsItem2.ArticleType.UNKNOWN) {
                NewsDatabase.saveHistory(news);
            }
		}
	}

	/**
	 * Requests the shown article's content; sourceType 6 passes false for both setDocIds flags,
	 * other sources pass true.
	 */
	public final void fetchContent() {
		ContentRequest request = new ContentRequest(taskListener, (byte) 0);
		if (sourceType == 6) {
			request.setDocIds(new String[] { docId }, false, false);
		} else {
			request.setDocIds(new String[] { docId }, true, true);
		}
		request.waitForSession();
	}
	/**
	 * Each ad with ctype "ad_fb_interstitial" starts loading a new interstitial; with several
	 * matches, the last one's ad and placement id remain in the fields.
	 */
	private void loadInterstitialAd() {
		if (news != null && news.ads.size() > 0) {
			for (Object rawAd : news.ads) {
				AdPlacement ad = (AdPlacement) rawAd;
				if (ad.ctype.equals("ad_fb_interstitial")) {
					interstitialPlacementId = ad.placementId;
					interstitialAd = new InterstitialAd(GalriRenActivity.this, ad.placementId);
					interstitialAd.setAdListener(interstitialListener);
					interstitialAd.loadAd();
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onResume() {
		super.onResume();

		shareInProgress = false;
		if (pagerAdapter != null) {
			pagerAdapter.checkReady();
		}

		maskView.setVisibility(View.GONE);
		resumeTime = System.currentTimeMillis();
		updateCommentCount();
        refreshFollowState();
        pagerAdapter.refreshNewsData();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the span since the last resume to the total read time.
		totalReadTime += System.currentTimeMillis() - resumeTime;
	}

	/**
	 * Clearing news makes taskListener adopt the response item whole instead of merging into it.
	 */
	private void fetchDocument() {
		news = null;
		ContentRequest request = new ContentRequest(taskListener, (byte) 0);
		request.setDocIds(new String[] { docId }, true, true);
		addListener(request);
		request.waitForSession();
	}

	@Override
	public final void onResult(int status, boolean newData, int count, boolean isRefresh) {
		if (newData && newsList != null) {
			cardItems = FeedItemBuilder.buildItems(newsList.getNewsList(), false);
		} else {
			cardItems = new ArrayList<>();
		}
	}

	/**
	 * Clears unread pushes and binds a bare item built from the intent title, with displayType 2
	 * and an app URL, without fetching content.
	 */
	private void setupPushNotification() {
		getSystemService(Context.NOTIFICATION_SERVICE);
		ClearUnreadPushRequest clearUnreadPushRequest = new ClearUnreadPushRequest((byte) 0);
		clearUnreadPushRequest.waitForSession();
        news = new NewsItem2();
        news.docId = docId;
        news.title = title;
        news.displayType = 2;
        news.url = "http://app.example/n/" + docId + "/?s=android";

		if (pagerAdapter != null) {
			pagerAdapter.bindArticle(this, news, channelId, keywords, mainHtml);
			refreshToolbarAddress();
			updateFollowButton();
		}
	}

	/**
	 * Cached meta with cached content binds straight away and the meta is deleted. Otherwise a
	 * placeholder is bound, news is cleared so the response replaces it, and the request carries
	 * "openPush".
	 */
	private void loadFromPushOrCache() {
		getSystemService(Context.NOTIFICATION_SERVICE);
		if (pagerAdapter != null) {
			boolean needRequest = true;
			news = NewsDatabase.loadMeta(docId);
			if (news != null) {
				NewsItem2 newsRaw = NewsDatabase.loadContent(docId);
				if (newsRaw != null) {
					news.content = newsRaw.content;
					needRequest = false;
				}
			}

			ClearUnreadPushRequest clearUnreadPushRequest = new ClearUnreadPushRequest((byte) 0);
			clearUnreadPushRequest.waitForSession();

			if (!needRequest) {
				if (pagerAdapter != null) {
					pagerAdapter.bindArticle(this, news, channelId, keywords, mainHtml);
					refreshToolbarAddress();
					updateFollowButton();
				}
				NewsDatabase.deleteMeta(docId);
			} else {
				news = new NewsItem2();
				news.docId = docId;

				if (pagerAdapter != null) {
					pagerAdapter.bindArticle(this, news, channelId, keywords, mainHtml);
					refreshToolbarAddress();
					updateFollowButton();
				}
				news = null;
				ContentRequest request = new ContentRequest(taskListener, (byte) 0);
				request.setDocIds(new String[] { docId }, true, true);
				request.request.putParam("openPush", true);
				addListener(request);
				request.waitForSession();
			}
		}
	}
	/**
	 * Scans cards from index+1 up to min(index+4, size), at most three items, e.g. index 5 with 7
	 * cards checks only position 6. News cards with empty content take it from the local store or
	 * are queued; no request is sent when nothing was queued.
	 */
	private void prefetchRelatedNews() {
		String[] docs = null;
		if (cardItems != null) {
			docs = new String[4];
			int count = 0;
			int limit = cardItems.size();
			if (prefetchEnabled) {
				limit = Math.min(index + 4, limit);
				for (int i = index + 1; i < limit; i++) {
					CardItem item = cardItems.get(i);
					if (item.cardType == NewsItem2.ArticleType.NEWS || item.cardType == NewsItem2.ArticleType.NEWSLIST) {
						NewsItem2 news = (NewsItem2) item.data;
						if (news.type == NewsItem2.ArticleType.NEWS) {
							if (news.content == null || TextUtils.isEmpty(news.content)) {
								if (!pendingNews.contains(news)) {
									if (!TextUtils.isEmpty(news.docId)) {
										NewsItem2 cachedNews = NewsDatabase.loadContent(news.docId);
										if (cachedNews != null && !TextUtils.isEmpty(cachedNews.content)) {
											news.content = cachedNews.content;
										} else {
											docs[count++] = news.docId;
											pendingNews.add(news);
										}
									}
								}
							}
						}
					}
				}
			}
			if (count == 0) {
				docs = null;
			}
		}

		if (docs != null) {
			ContentRequest request = new ContentRequest(taskListener, (byte) 0);
			if (sourceType == 6) {
				request.setDocIds(docs, true, false);
			} else {
				request.setDocIds(docs, true, true);
			}
			addListener(request);
			request.waitForSession();
		}
	}

	/**
	 * Hidden when the count is zero or negative; the like icon is synced whenever news exists.
	 */
	private void updateCommentCount() {
		if (news != null && news.commentCount > 0) {
			commentCountView.setText(CommentTextBuilder.formatCount(news.commentCount));
			commentCountView.setVisibility(View.VISIBLE);
		} else {
			commentCountView.setVisibility(View.GONE);
		}

		if (news != null) {
			updateLikeIcon(likeButton, news.liked);
		}
	}

	/**
	 * The icon comes from a theme attribute, so it follows the theme applied in onCreate.
	 */
	private void updateLikeIcon(ImageView likeButton, boolean liked) {
		if (likeButton != null) {
			int iconAttr = liked ? R.attr.favoritedIcon : R.attr.favoriteIcon;
			int likeIconId = HipuApplication.getResourceIdFromAttr(this, iconAttr);
			likeButton.setImageResource(likeIconId);
		}
	}

	/**
	 * Result 201 makes each parent opened through onItemClick finish as well (see onActivityResult),
	 * so the toolbar back leaves the whole chain. The system back sets no result.
	 */
	public void onBackClicked(View view) {
		setResult(201);
		onBackPressed();
	}

	/**
	 * Ignored while a share is in progress. For list sources, the position and channel key go to
	 * SessionManager; the read time includes the open span, because onPause has not run yet.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBackPressed() {
		if (!shareInProgress) {
			if (sourceType != 10 && sourceType != 11 && sourceType != 19) {
				SessionManager.getInstance().newsOffset = index;
				// Key precedence: the list's original channel, then the current channel, then
				// "-999".
				if (!TextUtils.isEmpty(originalChannelId)) {
					SessionManager.getInstance().lastKey = originalChannelId;
				} else if (!TextUtils.isEmpty(channelId)) {
					SessionManager.getInstance().lastKey = channelId;
				} else {
	                SessionManager.getInstance().lastKey = "-999";
	            }
				SessionManager.getInstance().newsListCache = null;
			}

			long readTime = totalReadTime + System.currentTimeMillis() - resumeTime;
			EventReporter.reportDocClick(docId, reportChannelId, srcDocId, pushId, actionSource, metaData, readTime,
					sourceType, referrer, subChannelName);

			SessionManager.getInstance().sessionToken = docId;

			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}

			// Browser and deep-link entries open the home screen instead of plain back; if
			// super.onBackPressed throws, the activity finishes.
			if (actionSource == EventReporter.ActionSource.DEEP_LINK) {
				Intent intent = new Intent(this, NavibarHomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				try {
					super.onBackPressed();
				} catch (Exception e) {
					finish();
				}
			}
			overridePendingTransition(0, R.anim.slide_out_right);
		}
	}

	/**
	 * Opens a nested copy of this screen with sourceType 18 and request 101, so a 201 result can
	 * close the chain; news must be set, because its docId is sent as srcDocId.
	 */
	@Override
	public final void onItemClick(String docId, String channelName, EventReporter.ActionSource getActionSource, ArrayList<NewsTag> contextMeta,
	                    String metaData, boolean fromLocationCard) {
		Intent intent = new Intent(this, GalriRenActivity.class);
		intent.putExtra("docid", docId);
		intent.putExtra("source_type", 18);
		intent.putExtra("action_source", getActionSource);
		intent.putExtra("srcDocId", news.docId);
		intent.putExtra("channel_name", channelName);
		intent.putExtra("actionBarTitle", actionBarTitle);
		intent.putParcelableArrayListExtra("contextMeta", contextMeta);
		intent.putExtra("meta", metaData);
		if (fromLocationCard) {
			intent.putExtra("quick_view", true);
		}
		startActivityForResult(intent, 101);
	}

	/**
	 * 101 with 201 passes the close on to the parent; 113 opens the comment screen once the user
	 * is no longer a guest; 111 copies back the comment count, where -1 means none was returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (resultCode == 201) {
				setResult(201);
				finish();
			}
		} else if (requestCode == 113) {
			if (!SessionManager.getInstance().getAccount().isGuest()) {
				openCommentScreen();
			}
		} else if (requestCode == 111 && data != null) {
			int commentCount = data.getIntExtra("comment_count", -1);
			if (commentCount != -1) {
				if (news != null) {
					news.commentCount = commentCount;
				}
			}
		}
	}

    /**
     * Stores the reply target and hint for openCommentScreen, which may run later, after login.
     */
    public void onWriteComment(View view, Comment replyTarget, String commentHint) {
        UserAccount account = SessionManager.getInstance().getAccount();
        this.replyTarget = replyTarget;
        this.commentHint = commentHint;
        // A guest logs in first; onActivityResult(113) opens the comment screen afterwards.
        if (account.isGuest()) {
            startActivityForResult(new Intent(this, CommentLoginActivity.class), 113);
            return;
        }
        openCommentScreen();
    }
    
	/**
	 * Starts a new top-level comment: no reply target and an empty hint.
	 */
	public void onWriteComment(View view) {
		onWriteComment(view, null, "");
	}

	/**
	 * Passes the whole article plus an optional hint and reply id; the result comes back with
	 * request 111.
	 */
	private void openCommentScreen() {
		if (news == null)
			return;
		UserActionLogger.logEventWithSource("addComment", pageName);
		Intent commentIntent = new Intent(this, CommentActivity.class);
		commentIntent.putExtra("docid", news.docId);
		commentIntent.putExtra("news", news);
		commentIntent.putExtra("web_requestId", (String) null);
		if (commentHint != null) {
			commentIntent.putExtra("hint", commentHint);
		}
		if (replyTarget != null) {
			commentIntent.putExtra("replyId", replyTarget.commentId);
		}

		startActivityForResult(commentIntent, 111);
		overridePendingTransition(R.anim.slide_in_right,0);
	}
	private void updateToolbarAddress(int position) {
		if (toolbarAddress != null && news != null && news.url != null) {
			boolean isWebPage = quickView? (position != 0) :  (position == 0);
			if (isWebPage) {
				Typeface face = FontUtils.loadTypeface(getResources(), "fonts/Proxima-Nova.otf");
				toolbarAddress.setTypeface(face);
				toolbarAddress.setTextSize(12);
				// show only the host part of the article url
				String url = news.url;
				String domain;
				if (url != null && url.length() != 0) {
					int hostStart = 0;
					int schemeEnd = url.indexOf("//");
					if (schemeEnd != -1) {
						hostStart = schemeEnd + 2;
					}
					int pathStart = url.indexOf('/', hostStart);
					if (pathStart < 0) {
						pathStart = url.length();
					}
					// A colon only ends the host if it comes before the first slash after the host
					// start.
					int portStart = url.indexOf(':', hostStart);
					domain = url.substring(hostStart, portStart > 0 && portStart < pathStart ? portStart : pathStart);
				} else {
					domain = "";
				}
				toolbarAddress.setText(domain);
			} else {
				Typeface face = FontUtils.loadTypeface(getResources(), "fonts/Proxima-Nova-Bold.otf");
				toolbarAddress.setTypeface(face);
				toolbarAddress.setTextSize(16);
				toolbarAddress.setText("Quick View");
			}
		}
	}

	/**
	 * Re-applies the label for the page that is currently showing.
	 */
	private void refreshToolbarAddress() {
		if (viewPager != null) {
			updateToolbarAddress(viewPager.getCurrentItem());
		}
	}

	/**
	 * Runs only once content is present; channelTags is read from news once and then reused.
	 */
	private void updateFollowButton() {

		if (news == null || TextUtils.isEmpty(news.content)) {
			return;
		}

		if (channelTags == null) {
			channelTags = news.getChannelTags();
		}

		NewsItem2.ChannelTag tag = null;
		// The button offers the first tag whose channel the user does not follow; if every tag is
		// followed, the button is left unchanged.
		for (NewsItem2.ChannelTag t : channelTags) {
			if (!SessionManager.getInstance().getCurrentUserData().containsChannel(t.getChannel())) {
				tag = t;
				break;
			}
		}

		if (tag != null) {
			tag.booked = false;
			followButton.setVisibility(View.VISIBLE);
			followButton.setText(tag.getChannel().name, tag.getChannel().name, tag.booked);
			followButton.setTag(tag);
		}
	}

	/**
	 * Recomputes booked from the user's channels and mirrors it in the button's selected state.
	 */
	public final void refreshFollowState() {
		NewsItem2.ChannelTag tag = (NewsItem2.ChannelTag) followButton.getTag();
		if (tag != null) {
			tag.booked = SessionManager.getInstance().getCurrentUserData()
					.containsChannel(tag.getChannel());
			followButton.setSelected(tag.booked);
		}
	}

	/**
	 * Forwards each non-null font-size broadcast to NewsPagerAdapter.placeholder.
	 */
	final class NewsItemReceiver extends BroadcastReceiver {
        @Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				NewsPagerAdapter.placeholder();
			}
		}
	}

	/**
	 * Dismisses the bottom overlay, then sends the like: ids starting with "http" use
	 * LikeUrlRequest with the URL-encoded url and title, and others use LikeNewsRequest.
	 */
	public void onLikeClicked(View v) {
		if (bottomOverlay != null) {
			try {
				windowManager.removeView(bottomOverlay);
			} catch (Exception e) {

			}
			bottomOverlay = null;
		}

		if (news == null || news.docId == null) {
			return;
		}

		if (!news.docId.startsWith("http")) {
			LikeNewsRequest request = new LikeNewsRequest(taskListener, (byte) 0);
			request.setLikeParams(docId, channelId, news.dtype, sourceType, true, news.meta);
			addListener(request);
			request.waitForSession();
		} else {
			LikeUrlRequest request = new LikeUrlRequest((byte) 0);
			String url = news.url;
			String title = news.title;
			if (!TextUtils.isEmpty(url)) {
				try {
					if (title != null) {
						title = URLEncoder.encode(title, "UTF-8");
						url = URLEncoder.encode(url, "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				request.request.putParam("url", url);
				request.request.putParam("title", title);
			}
			addListener(request);
			request.waitForSession();
		}
		// The local state flips right away without waiting for the server; already liked means
		// this click removes the like.
		if (news.liked) {// already like
			updateLikeIcon(likeButton, false);
			UserActionLogger.logDislikeNews(docId, channelId, pageName, news != null? news.meta : null);
			news.liked = false;
			news.likeCount--;

			NewsCache.removeLike(docId, news.dtype);

		} else {
			AnalyticsTracker.trackFavoriteButton(toggleChecked? AnalyticsTracker.quickViewPageName : AnalyticsTracker.articlePageName);
			JSONObject object = new JSONObject();
			JsonUtil.putStringIfNotEmpty(object, "docid", docId);
			JsonUtil.putStringIfNotEmpty(object, "srcChannelid", channelId);
			JsonUtil.putStringIfNotEmpty(object, "actionSrc", pageName);
			JsonUtil.putStringIfNotEmpty(object, "date", TimeFormatUtil.getNowWithOffset());
			JsonUtil.putStringIfNotEmpty(object, "meta", news != null ? news.meta : null);
			EventReporter.reportEvent(EventReporter.EventName.likeDoc, object);
			news.liked = true;
			news.likeCount++;

			NewsCache.addLike(news);

			if (SessionManager.getInstance().getAccount().isGuest()) {
				FtueManager.getInstance();
				FtueManager.isFeatureEnabled();
			}
			ToastUtil.showToast(R.string.feedback_like_tip, true);
		}
		updateLikeIcon(likeButton, news.liked);
		// Keeps the count from going negative, e.g. a liked item with count 0 drops to -1 and is
		// set back to 0.
		if (news.likeCount < 0) {
			news.likeCount = 0;
		}
	}

	/**
	 * Uses description when there is no title; shareInProgress blocks back and the mask covers the
	 * screen until onResume runs.
	 */
	public void onShareClicked(View v) {
		if (isFinishing() || news == null) {
			return;
		}
		if (news.title == null) {
			news.title = description;
		}
		shareInProgress = true;
		AnalyticsTracker.trackShareButton(toggleChecked? AnalyticsTracker.quickViewPageName : AnalyticsTracker.articlePageName, news.docId);
		if (maskView != null) {
			maskView.setVisibility(View.VISIBLE);
		}
		Intent shareIntent = new Intent(this, ShareAppActivity.class);
		NewsShareInfo shareData = new NewsShareInfo(news);
		shareIntent.putExtra("shareData", shareData);
		EventReporter.reportDocShare(docId, channelId, pageName, news != null ? news.meta : null);
		startActivityForResult(shareIntent, 109);
		overridePendingTransition(R.anim.slide_in_from_bot, 0);
	}


}
