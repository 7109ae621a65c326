/*
 * Runs the channel search screen: typed text sends a suggestion request, and its reply fills the
 * hint list plus the topic and site tag rows. A recommendation request started in onCreate fills
 * the trending list shown before typing. Every way of picking a result (IME search key, hint
 * header, hint row, tag, recommended word, history entry) saves a name into a three-slot history
 * in shared preferences and then calls openChannel. The text watcher is attached in onResume and
 * detached in onPause, so suggestions are requested only while the screen is in the foreground.
 * hintItems is shared state: searchCallback fills it and hintAdapter reads it.
 */
package com.jalrelia.yidian.ui.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.widgets.CusEditText;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;
import com.galriren.ui.tag.TagView;

import java.lang.ref.Reference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.Channel;
import unnamed.RecommendChannelTask;
import unnamed.SearchChannelTask;
import unnamed.SessionManager;
import unnamed.UserChannelConfig;
import unnamed.UserActionLogger;
import unnamed.AnalyticsTracker;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.RecommendWordAdapter;
import unnamed.ToastUtil;
import unnamed.PreferenceUtils;
import unnamed.AvatarColors;
import unnamed.TagClickListener;
import unnamed.TagItem;

/**
 * Swiping the root layout calls onSwipe, which closes the screen the same way the back key does.
 */
public class SearchChannelActivity extends HipuBaseFragmentActivity implements
		SwipableVerticalLinearLayout.SwipeListener {
	// UI
	private TextView othersSearchView;
	/**
	 * The recommended list stays hidden until recommendCallback has at least one channel to show.
	 */
	private ListView recommendWordsList = null;
	private RecommendWordAdapter recommendWordsAdapter = null;
	private View dividerView;

	// UI
	private ListView hintList;
	/**
	 * Current suggestions, read directly by hintAdapter. Any change must be followed by
	 * hintAdapter.notifyDataSetChanged so the list redraws.
	 */
	LinkedList<Channel> hintItems = new LinkedList<Channel>();
	private View hintHeader;
	/**
	 * Displays the formatted match text. Its tag holds the raw typed text, which searchCallback
	 * compares with the first suggestion.
	 */
	TextView hintHeaderText;
	private View topicsContainer;
	private TagView topicsTagView;
	private View sitesContainer;
	private TagView sitesTagView;

	private View clearInputButton;
	private View hotWordsContainer;
	private View searchHistoryContainer;
	private LinearLayout historyListContainer;
	private View clearHistoryButton;

	CusEditText keywordEditText = null;
	/**
	 * Latest suggestion request. A new keystroke detaches its listener and cancels it before
	 * starting another, so a stale reply cannot overwrite newer hints.
	 */
	SearchChannelTask searchRequest = null;

	/**
	 * Selects the source id "navigator_search" or "search" for the recommend request, and is also
	 * handed to the recommend adapter.
	 */
	private boolean fromChannelEdit;
	private String channelId; // the channel id where it clicked be called
	/**
	 * Placed at the head of the recommended list when the server list does not already contain it.
	 */
	private String recommendWord; // if has recommended word, add it to head of recommend list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The decor view gets the search background colour only when the status bar style was
		// applied.
		if (HipuApplication.applyStatusBarStyle(this)) {
			getWindow().getDecorView().setBackgroundColor(
					getResources().getColor(R.color.top_search_bg));
		}
		setContentView(R.layout.search_view_layout);

		SwipableVerticalLinearLayout mcl = (SwipableVerticalLinearLayout) findViewById(R.id.swipper);
		mcl.setOnSwipingListener(this);

		// Search
		keywordEditText = (CusEditText) findViewById(R.id.edtKeyword);

		// Set action listener for IME_ACTION_SEARCH
		keywordEditText
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action is handled. Any other action returns false so the
						// editor keeps its default behaviour.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String keyword = keywordEditText.getText()
									.toString().trim();
							// Empty input or the hot-news channel name opens nothing, but the
							// tracking call and the true return still run.
							if (!TextUtils.isEmpty(keyword)
									&& !keyword.equals(getString(R.string.hot_news_channel))) {
								Channel item;
								// The first suggestion is reused only when its name equals the
								// header's displayed text. Otherwise a new Channel carrying just
								// the typed name is opened.
								if (!hintItems.isEmpty()
										&& hintHeaderText != null) {
									item = hintItems.get(0);
									if (!item.name.equals(hintHeaderText
											.getText())) {
										item = new Channel();
										item.name = keyword;
									}
								} else {
									item = new Channel();
									item.name = keyword;
								}

								ContentValues paramsMap = new ContentValues();
								paramsMap.put("channelName", keyword);
								paramsMap.put("word", keyword);
								UserActionLogger.logEventWithValues(
										"clickSearchChannel", "searchChannelView",
										paramsMap);
								// The saved history entry is item.name, which is the suggestion's
								// name when the first hint is reused.
								saveSearchHistory(item.name);

								openChannel(item);
							}
							AnalyticsTracker
									.trackSearchAction(AnalyticsTracker.enterButtonName);
							return true;
						}

						return false;
					}
				});

		keywordEditText.setCusKeyListener(new CusEditText.PreImeKeyListener() {
			@Override
			public boolean onPreImeKey(KeyEvent event) {
				// Back is handled on ACTION_UP before the IME sees it. If hints are showing, the
				// hot words come back, the keyboard is hidden and the key is consumed.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (hintList.getVisibility() == View.VISIBLE) {
						hintList.setVisibility(View.GONE);
						hotWordsContainer.setVisibility(View.VISIBLE);

						/* Hide the Soft IME */
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								keywordEditText.getWindowToken(), 0);
						return true;
					}
				}
				// Returning false lets the back key fall through to its normal handling, which
				// closes the screen.
				return false;
			}
		});

		Intent intent = getIntent();

		// try to get from channel edit
		fromChannelEdit = intent.getBooleanExtra("from_channel_edit", false);

		// The text is appended before onResume attaches the watcher, so a preset keyword sends no
		// suggestion request until the user edits it.
		String keyword = intent.getStringExtra("keyword");
		if (keyword != null) {
			keywordEditText.getText().append(keyword);
		}

		// try to get the channel id
		channelId = intent.getStringExtra("from_channel_id");
		recommendWord = intent.getStringExtra("recommend_word");

		othersSearchView = ((TextView) findViewById(R.id.others_search));
		dividerView = findViewById(R.id.divider);
		recommendWordsList = (ListView) findViewById(R.id.recommendWordsList);
		// The adapter exists before the request is sent, so recommendCallback always has a target
		// to fill.
		recommendWordsAdapter = new RecommendWordAdapter(channelId, recommendWord, fromChannelEdit);
		recommendWordsAdapter.itemClickListener = recommendWordClickListener;
		recommendWordsList.setAdapter(recommendWordsAdapter);
		String fromId = fromChannelEdit ? "navigator_search" : "search";
		RecommendChannelTask recommendRequest = new RecommendChannelTask(recommendCallback, fromId, channelId);
		// Asks for 15 items. recommendCallback also keeps at most 15 server items.
		recommendRequest.request.putParam("num", 15);
		recommendRequest.waitForSession();

		hintList = (ListView) findViewById(R.id.hintList);
		// Inflating with hintList as parent but without attaching gives the header list layout
		// params. It is attached as a header just below.
		hintHeader = LayoutInflater.from(this).inflate(
				R.layout.search_hint_list_header, hintList, false);
		hintHeaderText = (TextView) hintHeader
				.findViewById(R.id.txv_hint_header);

		// set on click listener on the header layout
		View headerContainer = hintHeader
				.findViewById(R.id.hint_header_container);

		topicsContainer = hintHeader
				.findViewById(R.id.hint_header_topics_container);
		topicsTagView = (TagView) hintHeader.findViewById(R.id.hint_header_topics);
		sitesContainer = hintHeader
				.findViewById(R.id.hint_header_sites_container);
		sitesTagView = (TagView) hintHeader.findViewById(R.id.hint_header_sites);
		// The header is added before setAdapter further down. searchCallback later removes it or
		// re-adds it depending on the first result.
		hintList.addHeaderView(hintHeader);
		// Behaves like the IME search key, but is tracked as a text search.
		headerContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = keywordEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)
						&& !keyword.equals(getString(R.string.hot_news_channel))) {
					Channel item;
					if (!hintItems.isEmpty() && hintHeaderText != null) {
						// select the first item as equal header name
						item = hintItems.get(0);
						if (!item.name.equals(hintHeaderText.getText())) {
							item = new Channel();
							item.name = keyword;
						}
					} else {
						item = new Channel();
						item.name = keyword;
					}

					ContentValues paramsMap = new ContentValues();
					paramsMap.put("channelName", keyword);
					paramsMap.put("word", keyword);
					UserActionLogger.logEventWithValues("clickSearchChannel",
							"searchChannelView", paramsMap);
					saveSearchHistory(item.name);

					openChannel(item);
				}

				AnalyticsTracker.trackSearchAction(AnalyticsTracker.textSearchName);
			}
		});

		// to hide IME
		hintList.setOnScrollListener(new OnScrollListener() {

			// The previous scroll state, used to detect the moment a scroll comes to rest.
			private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard only when a touch scroll or fling settles to idle, not on
				// every state change.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& (this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || this.scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							keywordEditText.getWindowToken(), 0);
				}
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		hintList.setAdapter(hintAdapter);

		clearInputButton = findViewById(R.id.imv_clear_input);
		clearInputButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting null text fires the watcher with empty input while resumed, which hides
				// the hint list and clears the tags.
				keywordEditText.setText(null);
				clearInputButton.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				UserActionLogger.logAppEvent("search_cancel");
			}
		});

		clearHistoryButton = findViewById(R.id.btn_clear_history);
		clearHistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the whole history file. The refresh that follows then finds no entries
				// and hides the history section.
				HipuApplication.getInstance().getSharedPreferences("search_history", MODE_PRIVATE).edit()
						.clear().commit();
				refreshHistoryViews();
				UserActionLogger.logAppEvent("cleanSearchHistory");
			}
		});
		hotWordsContainer = findViewById(R.id.container_hot_words);
		searchHistoryContainer = findViewById(R.id.container_search_history);
		historyListContainer = (LinearLayout) findViewById(R.id.container_history_list);

		UserActionLogger.logEvent("PageSearchChn");
	}

	/**
	 * Rebuilds the history rows from preferences; it runs on every onResume and after a clear.
	 * When the history is empty only the container is hidden; rows are removed and re-inflated
	 * only in the non-empty branch.
	 */
	private void refreshHistoryViews() {
		List<String> historyList = loadSearchHistory();
		if (historyList.isEmpty()) {
			searchHistoryContainer.setVisibility(View.GONE);
		} else {
			searchHistoryContainer.setVisibility(View.VISIBLE);
			historyListContainer
					.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < historyList.size(); i++) {
				final String word = historyList.get(i);
				TextView historyWordView = (TextView) inflater.inflate(
						R.layout.history_word_item,
						historyListContainer,
						false);
				historyWordView.setText(word);
				historyWordView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// loadSearchHistory drops empty entries, so word is normally the text that
						// was stored and shown on the row.
						String keyword = word;
						if (TextUtils.isEmpty(keyword)) {
							keyword = keywordEditText.getText().toString().trim();
						}
						if (!TextUtils.isEmpty(keyword)
								&& !keyword.equals(getString(R.string.hot_news_channel))) {
							Channel item;
							if (!hintItems.isEmpty() && hintHeaderText != null) {
								// select the first item as equal header name
								item = hintItems.get(0);
								if (!item.name.equals(hintHeaderText.getText())) {
									item = new Channel();
									item.name = keyword;
								}
							} else {
								item = new Channel();
								item.name = keyword;
							}

							ContentValues paramsMap = new ContentValues();
							paramsMap.put("channelName", keyword);
							paramsMap.put("word", keyword);
							// Uses the same event as the other search paths, but with
							// "searchHistory" as the source view.
							UserActionLogger.logEventWithValues("clickSearchChannel",
									"searchHistory", paramsMap);
							saveSearchHistory(item.name);

							openChannel(item);
						}

						AnalyticsTracker
								.trackSearchAction(AnalyticsTracker.historyName);
					}
				});
				historyListContainer.addView(historyWordView);
			}
		}
	}

	/**
	 * History entries are stored under the keys "0", "1" and "2", with "0" the newest.
	 */
	private static final String SEARCH_HISTORY_PREF = "search_history";
	private static final int SEARCH_HISTORY_MAX_SIZE = 3;

	/**
	 * Load search history from shared preferences, the latest stored first.
	 *
	 * @return List<String> search history
	 */
	private static List<String> loadSearchHistory() {
		// Reads the keys in order and skips missing or empty slots, so the returned list can be
		// shorter than three but has no gaps.
		SharedPreferences sp = HipuApplication.getInstance().getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);
		List<String> history = new ArrayList<String>(SEARCH_HISTORY_MAX_SIZE);
		for (int i = 0; i < SEARCH_HISTORY_MAX_SIZE; i++) {
			String query = sp.getString(Integer.toString(i), null);
			if (!TextUtils.isEmpty(query)) {
				history.add(query);
			}
		}
		return history;
	}

	/**
	 * Save a new added query to the shared preferences.
	 *
	 * @param query query to be added
	 */
	static void saveSearchHistory(String query) {
		if (!TextUtils.isEmpty(query)) {
			// Removes every copy of the query and puts it first, then rewrites the slots. Example:
			// [a, b, c] saving b gives [b, a, c]; saving d gives [d, b, a, c], and only d, b, a
			// are written.
			List<String> history = loadSearchHistory();
			for (int i = 0; i < history.size(); i++) {
				if (query.equals(history.get(i))) {
					history.remove(i);
					// Stepping back keeps the loop on the element that moved into the removed
					// index.
					i--;
				}
			}
			history.add(0, query);
			SharedPreferences sp = HipuApplication.getInstance().getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Clearing first stops higher keys from keeping stale values when the new list is
			// shorter.
			editor.clear();
			for (int i = 0; i < history.size(); i++) {
				if (i >= SEARCH_HISTORY_MAX_SIZE) {
					break;
				}
				String item = history.get(i);
				editor.putString(Integer.toString(i), item);
			}
			// commit writes synchronously, so a following loadSearchHistory or refresh sees the
			// new order.
			editor.commit();
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onResume() {
		super.onResume();

		// Add the text watcher to search box
		keywordEditText.addTextChangedListener(searchTextWatcher);
		// The clear button is synced here because the text can change while the watcher is
		// detached, for example through the intent keyword.
		if (keywordEditText.getText().toString().trim().equals("")) {
			clearInputButton.setVisibility(View.GONE);
		} else {
			clearInputButton.setVisibility(View.VISIBLE);
		}

		refreshHistoryViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (keywordEditText != null) {
			keywordEditText.removeTextChangedListener(searchTextWatcher);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Set before super so the closing transition uses no enter animation and the "stay" exit
		// animation.
		this.overridePendingTransition(0, R.anim.stay);
		super.onBackPressed();
	}

	@Override
	public final void onSwipe() {
		onBackPressed();
	}

	public static void start(Activity parentActivity, String channelId) {
		// A null or finishing parent launches nothing.
		if (parentActivity == null || parentActivity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(parentActivity, SearchChannelActivity.class);
		// No preset keyword or recommended word. Only the source channel id is passed.
		intent.putExtra("keyword", (String) null);
		intent.putExtra("from_channel_id", channelId);
		intent.putExtra("recommend_word", (String) null);
		// CLEAR_TOP makes an instance already in the task come to the front, and activities above
		// it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A failed launch is only printed; the transition override still runs on the parent.
		try {
			parentActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parentActivity.overridePendingTransition(R.anim.fade, R.anim.stay);
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty input restores the hot-words view, clears suggestions and empties both tag
			// rows without sending a request.
			if (s == null || s.length() <= 0) {
				clearInputButton.setVisibility(View.INVISIBLE);

				hintList.setVisibility(View.GONE);
				hotWordsContainer.setVisibility(View.VISIBLE);
				hintItems.clear();

				if (topicsTagView != null) {
					topicsTagView.clearTags();
				}
				if (sitesTagView != null) {
					sitesTagView.clearTags();
				}
				return;
			}
			clearInputButton.setVisibility(View.VISIBLE);

			hintList.setVisibility(View.VISIBLE);
			hotWordsContainer.setVisibility(View.GONE);
			// The header shows the search_result_match text, while the tag keeps the raw input for
			// the comparison in searchCallback.
			if (hintHeaderText != null) {
				String text = getResources().getString(
						R.string.search_result_match, s.toString());
				hintHeaderText.setText(text);
				hintHeaderText.setTag(s.toString());
			}

			// These exact phrases, compared ignoring case, switch internal app flags, persist them
			// and show a toast. No search request is sent for them.
			if (s.toString().equalsIgnoreCase("demo1234demo")) {
				// Enable the internal report
				HipuApplication.getInstance().internalReportEnabled = true;
				PreferenceUtils.putBoolean("enableInternalReport", true);
				ToastUtil.showToast("Enable Internal Test Mode", true);
			} else if (s.toString().equalsIgnoreCase("demo1234test")) {
				// Toggle the test UI
				HipuApplication.getInstance().testUiEnabled = !HipuApplication.getInstance().testUiEnabled;
				PreferenceUtils.putBoolean("enableTestUI", HipuApplication.getInstance().testUiEnabled);
				if (HipuApplication.getInstance().testUiEnabled) {
					ToastUtil.showToast("Turn on internal test mode. Check Setting UI", true);
				} else {
					ToastUtil.showToast("Turn off internal test mode.", true);
				}
			} else {
				// cancel the previous request and start a new one
				if (searchRequest != null) {
					// The listener is cleared before cancelling, so a task that still completes
					// cannot reach searchCallback.
					searchRequest.listener = null;
					searchRequest.cancel();
				}
				searchRequest = new SearchChannelTask(searchCallback, (byte) 0);
				// The one-argument URLEncoder.encode uses the platform default charset.
				searchRequest.request.putParam("word", URLEncoder.encode(s.toString()));
				// Registers the task with the activity. searchCallback removes it from listeners
				// once it finishes.
				addListener(searchRequest);
				searchRequest.waitForSession();
				// Redraws the current, older hints immediately; the new ones arrive in
				// searchCallback.
				hintAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// ignore
		}

		@Override
		public void afterTextChanged(Editable s) {
			// ignore
		}
	};

	/**
	 * Recommend request callback
	 */
	private TaskListener recommendCallback = new TaskListener() {
		@Override
		public void onCancel() {
			// ignore
		}

		@Override
		public void onTaskDone(Task task) {
			if (task instanceof RecommendChannelTask) {
				RecommendChannelTask request = (RecommendChannelTask) task;
				LinkedList<Channel> channels = new LinkedList<Channel>();
				LinkedList<Channel> rawChannels = null;
				// A successful reply with channels refreshes the shared rotatingItems cache. An
				// empty or failed reply falls back to that cache, which may also be null.
				if (request.getResult().isSuccess() && request.response.success == true) {
					rawChannels = request.channels;
					if (rawChannels != null && rawChannels.size() > 0) {
						SessionManager.getInstance().rotatingItems = rawChannels;
					} else {
						rawChannels = SessionManager.getInstance().rotatingItems;
					}
				} else {
					rawChannels = SessionManager.getInstance().rotatingItems;
				}

				// insert recommended word to head of list
				boolean inserted = true;
				if (rawChannels != null && !rawChannels.isEmpty()) {
					channels.clear();
					// Keeps at most 15 items. A channel matching recommendWord is tagged "hot"
					// only if it had no tag.
					for (int i = 0; i < rawChannels.size() && i < 15; ++i) {
						Channel ch = rawChannels.get(i);
						if (ch.name != null && ch.name.equals(recommendWord)) {
							inserted = false;
							if (TextUtils.isEmpty(ch.tag)) {
								ch.tag = "hot";
							}
						}
						channels.add(ch);
					}
				}
				// Example: recommendWord "x" absent from 15 kept items yields a new "x" tagged
				// "hot" at index 0, giving 16 entries.
				if (inserted && !TextUtils.isEmpty(recommendWord)) {
					Channel ch = new Channel();
					ch.name = recommendWord;
					ch.tag = "hot";
					channels.add(0, ch);
				}

				// recommend
				if (recommendWordsAdapter != null) {
					recommendWordsAdapter.words = channels;
					recommendWordsAdapter.notifyDataSetChanged();
				}

				// These views are only made visible here, never hidden, so an empty result leaves
				// them as the layout set them.
				if (channels.size() > 0) {
					dividerView.setVisibility(View.VISIBLE);
					othersSearchView.setVisibility(View.VISIBLE);
					recommendWordsList.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private OnClickListener recommendWordClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views without a tag are ignored. The tag is expected to hold the Channel to open.
			if (v.getTag() != null) {
				Channel channel = (Channel)v.getTag();
				saveSearchHistory(channel.name);

				openChannel(channel);

				// Logging
				HipuApplication.getInstance();
				UserActionLogger.logChannelClick(channel.id,
						null, "searchChnRecommend");
				AnalyticsTracker.trackSearchAction(AnalyticsTracker.trendingName);
			}
		}
	};

	/**
	 * Search request callback
	 */
	private TaskListener searchCallback = new TaskListener() {

		@Override
		public void onCancel() {
			// ignore
		}

		@Override
		public void onTaskDone(Task task) {
			// drop the finished task from the running tasks
			for (int i = 0; i < SearchChannelActivity.this.listeners.size(); i++) {
				Reference<Task> reference = SearchChannelActivity.this.listeners.get(i);
				if (reference.get() != null && reference.get().hashCode() == task.hashCode()) {
					SearchChannelActivity.this.listeners.remove(i--);
				}
			}

			if (task instanceof SearchChannelTask) {
				SearchChannelTask request = (SearchChannelTask) task;
				// Only code 0 updates the screen. Any other result leaves the current hints and
				// tags unchanged.
				if (request.getResult().code == 0) {
					final LinkedList<Channel> channels = request.channels;

					hintItems.clear();

					final LinkedList<Channel> topChannels = request.topChannels;
					if (topicsTagView != null) {
						topicsTagView.clearTags();
					}
					if (sitesTagView != null) {
						sitesTagView.clearTags();
					}
					// Shared by both tag rows so colours keep advancing. For example, three topics
					// use indexes 0 to 2 and the first site uses 3.
					int circleIndex = 0;
					if (topChannels != null) { // top topics/channels
						topicsContainer
								.setVisibility(View.VISIBLE);

						for (Channel channelInfo : topChannels) {
							TagItem tag = new TagItem(
									channelInfo.name, AvatarColors.colorFor(circleIndex));
							topicsTagView.addTag(tag);
							circleIndex++;
						}
						// Tags were added in list order, so the clicked index maps straight to a
						// topChannels position.
						topicsTagView
								.setOnTagClickListener(new TagClickListener() {
									@Override
									public void onTagClick(int index) {
										Channel item = topChannels.get(index);
										saveSearchHistory(item.name);
										openChannel(item);

										// Logging
										HipuApplication.getInstance();
										UserActionLogger.logChannelClick(item.id,
												null, "searchChnRecommend");
										AnalyticsTracker
												.trackSearchAction(AnalyticsTracker.topTopicsName);
									}
								});

					} else {
						topicsContainer
								.setVisibility(View.GONE);
					}
					final LinkedList<Channel> topSources = request.topSources;
					if (topSources != null) { // top sites
						sitesContainer
								.setVisibility(View.VISIBLE);
						for (Channel channelInfo : topSources) {
							TagItem tag = new TagItem(
									channelInfo.name, AvatarColors.colorFor(circleIndex));
							sitesTagView.addTag(tag);
							circleIndex++;
						}
						sitesTagView.setOnTagClickListener(new TagClickListener() {
							@Override
							public void onTagClick(int index) {
								Channel item = topSources.get(index);
								saveSearchHistory(item.name);
								openChannel(item);
								// Logging
								HipuApplication.getInstance();
								UserActionLogger.logChannelClick(item.id,
										null, "searchChnRecommend");
								AnalyticsTracker
										.trackSearchAction(AnalyticsTracker.topSitesName);
							}
						});
					} else {
						sitesContainer
								.setVisibility(View.GONE);
					}

					// Marks each result as selected or not according to the current user's channel
					// config. This changes the Channel objects from the reply in place.
					UserChannelConfig userSelectedChannels = SessionManager.getInstance().getCurrentUserData();

					if (channels != null) {
						for (Channel ch : channels) {
							if (userSelectedChannels.containsChannel(ch)) {
								ch.selected = true;
							} else {
								ch.selected = false;
							}
							hintItems.add(ch);
						}
					}

					// If the first hint equals the typed text, ignoring case, the header is
					// removed because that match already appears as a row. Otherwise a missing
					// header is restored.
					if (!hintItems.isEmpty() && hintHeaderText != null) {
						if (hintItems.get(0).name
								.equalsIgnoreCase((String)hintHeaderText.getTag())) {
							hintList.removeHeaderView(hintHeader);
							hintList.requestLayout();
						} else if (hintList.getHeaderViewsCount() == 0) {
							// The adapter is detached around addHeaderView because older ListView
							// versions reject adding a header while an adapter is set.
							hintList.setAdapter(null);
							hintList.addHeaderView(hintHeader);
							hintList.setAdapter(hintAdapter);
							hintList.requestLayout();
						}
					}

					hintAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Serves only the result rows; the header is managed by the ListView itself. Positions here
	 * start at 0 after the header.
	 */
	private BaseAdapter hintAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return hintItems.size();
		}

		@Override
		public Object getItem(int position) {
			return hintItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions and are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Recycled row views are reused, so every field shown is set again on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_hint_list_item,
						parent, false);
			}
			TextView txvTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			TextView txvBookCount = (TextView) convertView
					.findViewById(R.id.txtCount);

			Channel item = (Channel) getItem(position);
			if (item != null) {
				// Records the row position on the Channel; hintItemClickListener logs it as "pos".
				item.status = position;
				txvTitle.setText(item.name);
				if (txvBookCount != null)
					txvBookCount.setText(item.bookCount);
				convertView.setTag(item);
				convertView.setOnClickListener(hintItemClickListener);
			}
			return convertView;
		}
	};

	private OnClickListener hintItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				AnalyticsTracker.trackSearchAction(AnalyticsTracker.otherTopicsName);
				Channel item = (Channel) v.getTag();
				// Empty names and the hot-news channel are tracked but not opened or saved.
				if (TextUtils.isEmpty(item.name) || item.name.equals(getString(R.string.hot_news_channel))) {
					return;
				}
				ContentValues paramsMap = new ContentValues();
				String userInput = keywordEditText.getText().toString();
				// Without a channel id only the user's input is logged. With an id, the id, the
				// channel name and the input are logged separately.
				if (TextUtils.isEmpty(item.id)) {
					paramsMap.put("channelname", userInput);
				} else {
					paramsMap.put("channelid", item.id);
					paramsMap.put("channelname", item.name);
					paramsMap.put("word", userInput);
				}
				paramsMap.put("pos", "" + item.status);
				UserActionLogger.logEventWithValues("clickChannel",
						"searchChannelView", paramsMap);

				saveSearchHistory(item.name);

				openChannel(item);
			}
		}
	};

	/**
	 * A null item does nothing. A channel with an empty id opens the content list in mode 3, any
	 * other in mode 0, and both pass the name as the query.
	 */
	private void openChannel(Channel item) {
		if (item != null) {
			if (TextUtils.isEmpty(item.id)) {
				ContentListActivity.startContentListWithSearch(this,
						item,
						3, item.name);
			} else {
				ContentListActivity.startContentListWithSearch(this,
						item,
						0, item.name);
			}
			AnalyticsTracker.trackSearch(
					item.name);
		}
	}
}
