/*
 * Shows a news list for one channel, keyword or source in a hosted list fragment, topped by a
 * custom header with back, follow/unfollow and share controls. onCreate resolves the channel and
 * mode from saved state, from the URI query of a VIEW intent, or from intent extras. It then
 * builds the fragment arguments for that source type, inflates the header and hands it to the
 * fragment. Follow state lives in `booked` and in the selected state of the header status view,
 * and both are updated by the fragment callback, the user config checks and bookCallback. For
 * source type 0, a cached session channel has its sortOrder raised on open and lowered in
 * onDestroy, which caches its list once the count reaches zero.
 */
package com.jalrelia.yidian.ui.lists;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.newslist.NewsListView;
import com.jalrelia.yidian.ui.share.ShareAppActivity;
import com.galriren.ui.RoundCornerTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import unnamed.EventReporter;
import unnamed.EventReporter.ActionSource;
import unnamed.SessionManager;
import unnamed.UserActionLogger;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.NewsListFragment;
import unnamed.ChannelPage;
import unnamed.AnalyticsTracker;
import unnamed.NewsItem2;
import unnamed.ToastUtil;
import unnamed.JsonUtil;
import unnamed.PreferenceUtils;
import unnamed.TimeFormatUtil;
import unnamed.UserAccount;
import unnamed.UserChannelConfig;

/**
 * Much of the state read in onCreate is written back in onSaveInstanceState, so a recreated
 * activity can rebuild the same list.
 */
public class ContentListActivity extends HipuBaseFragmentActivity {
    private final static String TAG = ContentListActivity.class.getSimpleName();

    private View headerBackView;
    private RoundCornerTextView bookStatusView;

    private View headerBookButton;
    private TextView headerTitle;

    private AccountReceiver accountReceiver;

    /**
     * Forwarded to the fragment only for source types 3 and 7, and kept across recreation.
     */
    String docChannelId = null;
    String docId = null;
    Channel channel = null;
    /**
     * Copied from channel.id when the channel is resolved; later id changes made by bookCallback
     * are not mirrored here.
     */
    private String channelId = null;
    /**
     * Set for VIEW-intent launches and for source type 15, and makes onBackPressed look for
     * another task of the app before closing.
     */
    private boolean openedExternally;
    /**
     * Only carried through saved state; nothing here reads it to hide the button.
     */
    private boolean hideBookButton = false;
    private String keywords = null;
    private String wordId = null;
    /**
     * The default survives only on the VIEW path, because the extras and saved-state paths
     * overwrite it and may leave it null.
     */
    private String keywordType = "token";
    private String sourceName = null;
    /**
     * Chooses which fragment arguments are passed and which header controls are shown;
     * bookCallback resets it to 0 after a successful follow.
     */
    private int sourceType = 0;
    private boolean createChannel = false;
    private ChannelPage listFragment = null;
    private Bundle fragmentArgs = new Bundle();
    /**
     * Gates the success toasts in bookCallback.
     */
    private boolean showBookTip = true;
    /**
     * Mirrors the selected state of bookStatusView and decides whether bookChannel removes or
     * adds.
     */
    private boolean booked = false;
    /**
     * True only for VIEW launches, where onResume then refreshes the list on every resume.
     */
    private boolean refreshOnResume;
    /**
     * Records that onCreate incremented the cached channel's sortOrder, so onDestroy decrements it
     * exactly once and never for a channel that became type 0 only after being followed.
     */
    private boolean openCounted = false;

    /**
     * Cleared when the status bar style is not applied; the header layout listener then subtracts
     * the status bar height.
     */
    boolean hasStatusBarPadding = true;

    /**
     * Translucent overlay added while the share screen is open; removed by removeMaskView.
     */
    View maskView;

    /**
     * Read from the "PT" extra only on a fresh start and not saved in instance state, so it is
     * null after recreation.
     */
    String pushType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final HipuApplication app = HipuApplication.getInstance();
        app.applyTheme(this);

        // When the styled status bar applies, the window lays out under it and the content padding
        // is cleared; otherwise the header is shortened later.
        if (HipuApplication.applyStatusBarStyle(this, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            final View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.setPadding(0, 0, 0, 0);
        } else {
            hasStatusBarPadding = false;
        }
        setContentView(R.layout.content_list_layout);

        // Restores with the keys written by onSaveInstanceState; only the channel's id and name
        // are rebuilt, so its image and type start empty.
        if (savedInstanceState != null) {
            channel = new Channel();
            channel.id = savedInstanceState.getString("channelid");
            channelId = channel.id;
            channel.name = savedInstanceState.getString("channelname");
            sourceName = savedInstanceState.getString("sourcename");
            keywords = savedInstanceState.getString("keywords");
            wordId = savedInstanceState.getString("wordId");
            keywordType = savedInstanceState.getString("keywordtype");
            hideBookButton = savedInstanceState.getBoolean("hide_book_button", false);
            sourceType = savedInstanceState.getInt("source_type", 0);
            createChannel = savedInstanceState.getBoolean("create_channel", false);
            docChannelId = savedInstanceState.getString("doc_channelid");
            docId = savedInstanceState.getString("doc_docid");
        } else {
            Intent i = this.getIntent();

            pushType = i.getStringExtra("PT");
            String action = i.getAction();
            // Launched from a link: the channel comes from the URI query and not from extras.
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                UserAccount n = SessionManager.getInstance().getAccount();
                // With no account, or with a negative userId, a receiver waits for account
                // creation while the service is started; AccountReceiver then refreshes or
                // finishes.
                if (n == null || n.userId < 0) {
                    if (accountReceiver != null) {
                        unregisterAccountReceiver();
                    }
                    accountReceiver = new AccountReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.yidian.create_account");
                    registerReceiver(accountReceiver, intentFilter);
                    HipuApplication.startHipuService(this);
                }

                // A missing URI, id or name finishes at once, and the return skips the rest of
                // onCreate.
                Uri data = i.getData();
                if (null == data) {
                    finish();
                    return;
                }
                channel = new Channel();

                channel.id = data.getQueryParameter("channelid");
                channel.name = data.getQueryParameter("channelname");
                if (channel.name != null) {
                    try {
                        // Undoes URL encoding, for example "World+News" becomes "World News"; if
                        // decoding throws, the raw query value is kept.
                        channel.name = URLDecoder.decode(channel.name, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (null == channel.id || null == channel.name) {
                    finish();
                    return;
                }
                channelId = channel.id;
                // Link launches always use channel mode 0 and refresh on every resume.
                sourceType = 0;
                refreshOnResume = true;
                openedExternally = true;
                UserActionLogger.logEvent("open_news_channel_from_browser");
            } else {
                // A serialized Channel extra wins, and its name doubles as the keywords; otherwise
                // id, name and keywords come from separate extras, and any that are absent stay
                // null.
                channel = (Channel) i.getSerializableExtra("channel");
                if (channel == null) {
                    channel = new Channel();
                    channel.id = i.getStringExtra("channelid");
                    channel.name = i.getStringExtra("channelname");
                    keywords = i.getStringExtra("keywords");
                } else {
                    keywords = channel.name;
                }
                channelId = channel.id;
                sourceName = i.getStringExtra("sourcename");
                wordId = i.getStringExtra("wordId");
                keywordType = i.getStringExtra("keywordtype");
                sourceType = i.getIntExtra("source_type", 0);
                createChannel = i.getBooleanExtra("create_channel", false);
                docChannelId = i.getStringExtra("doc_channelid");
                docId = i.getStringExtra("doc_docid");
            }
        }

        // "-998" is the hot news channel
        if (!TextUtils.isEmpty(channel.id) && channel.id.equals("-998")) {
            sourceType = 4;
            channel.name = getString(R.string.hot_news);
        }

        listFragment = new NewsListFragment();

        // Every mode gets these arguments; the per-type blocks below add the rest.
        fragmentArgs.putInt("source_type", sourceType);
        fragmentArgs.putBoolean("enable_refresh", false);
        fragmentArgs.putSerializable("action_source", ActionSource.CHANNEL_FOLLOW_PAGE);
        fragmentArgs.putString("actionBarTitle", keywords);

        // The session's cached channel for this id, when present, takes the incoming name, image
        // and type and replaces `channel`, so its loaded items are reused; sortOrder counts open
        // instances, for example two open lists give 2.
        if (sourceType == 0) {
            fragmentArgs.putString("channelid", channel.id);
            fragmentArgs.putString("channelname", channel.name);
            Channel docs = SessionManager.getInstance().findDoc(channel.id);
            if (docs != null) {
                //merge old channel info with new channel info
                docs.name = channel.name;
                docs.image = channel.image;
                docs.type = channel.type;
                channel = docs;

                ++channel.sortOrder;
                openCounted = true;
            }

        } else if (sourceType == 3) {
            fragmentArgs.putString("keywords", keywords);
            fragmentArgs.putString("keywordtype", keywordType);
            fragmentArgs.putString("wordId", wordId);
            fragmentArgs.putString("channelid", channel.id);
            fragmentArgs.putString("doc_docid", docId);
            fragmentArgs.putString("doc_channelid", docChannelId);
        } else if (sourceType == 7) {
            fragmentArgs.putString("sourcename", sourceName);
            fragmentArgs.putString("keywords", keywords);
            fragmentArgs.putString("doc_docid", docId);
            fragmentArgs.putString("doc_channelid", docChannelId);
        } else if (sourceType == 15) {
            fragmentArgs.putString("channelname", channel.name);
            fragmentArgs.putString("channelid", channel.id);
            fragmentArgs.putString("PT", pushType);
            listFragment.setLoading2(true);
            openedExternally = true;
            String pushListId = channel.id;
            String pushTypeValue = this.pushType;
            JSONObject object = new JSONObject();
            JsonUtil.putStringIfNotEmpty(object, "pushListId", pushListId);
            JsonUtil.putStringIfNotEmpty(object, "PT", pushTypeValue);
            JsonUtil.putStringIfNotEmpty(object, "date", TimeFormatUtil.getNowWithOffset());
            EventReporter.reportEvent(EventReporter.EventName.clickPushList, object);
        }
        listFragment.setArguments(fragmentArgs);

        // Runs when the fragment resolves its channel and can only mark the channel as followed,
        // never unmark it.
        listFragment.listCallback = new NewsListView.KeywordChannelNameListener() {
            @Override
            public void onChannelResolved(Channel channel) {
                if (SessionManager.getInstance().getCurrentUserData().containsChannel(channel)) {
                    booked = true;
                    bookStatusView.setSelected(true);
                }
            }
        };

        // The fragment is added before the header exists; addExtraView hands the header to it
        // further down.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();

        // Override the default channel header
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.particle_channel_header, null, false);

        // One-shot listener: it removes itself first, using the older removal call up to SDK 15,
        // then sets the header height once; for example a 100px dimension with a 24px status bar
        // and no padding gives 76px.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > 15) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int statusBarHeight = app.getStatusBarHeight();
                int headerHeight = getResources().getDimensionPixelOffset(R.dimen.channel_header_size);
                if (!hasStatusBarPadding) {
                    headerHeight -= statusBarHeight;
                }
                view.getLayoutParams().height = headerHeight;
            }
        });
        headerBackView = (View) view.findViewById(R.id.tvt_header_back);
        headerBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentListActivity.this.onBackPressed();
            }
        });

        bookStatusView = (RoundCornerTextView) view.findViewById(R.id.txv_book_status);
        headerBookButton = view.findViewById(R.id.btn_header_book);

        bookStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookChannel(null);
            }
        });

        // channel share
        view.findViewById(R.id.channel_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any earlier overlay is removed first so only one covers the window; onResume
                // clears it on return from the share screen.
                removeMaskView();
                maskView = new View(ContentListActivity.this);
                maskView.setBackgroundColor(0x5b000000);
                ((ViewGroup) ContentListActivity.this.getWindow().getDecorView()).addView(maskView);

                ShareAppActivity.launch(ContentListActivity.this, channel.name);
            }
        });

        headerTitle = (TextView) view.findViewById(R.id.txv_header_title);
        // Title priority is channel name, then keywords, then source name; if all are null the
        // layout's own text stays.
        if (channel.name != null) {
            headerTitle.setText(channel.name);
        } else if (keywords != null) {
            headerTitle.setText(keywords);
        } else if (sourceName != null) {
            headerTitle.setText(sourceName);
        }

        View headerMask = (View) view.findViewById(R.id.channel_header_mask);
        YdNetworkImageView bgView = (YdNetworkImageView) view.findViewById(R.id.imv_header_bg);
        // The background image and its darkening mask appear only for a non-empty image URL.
        if (channel.image != null && channel.image.length() > 0) {
            headerMask.setVisibility(View.VISIBLE);
            bgView.setImageUrl(channel.image, 1, false);
        } else {
            headerMask.setVisibility(View.GONE);
        }

        if (listFragment != null) {
            listFragment.addExtraView(view);
        }

        // Only the "-998" channel starts with loading off; every other channel starts loading.
        boolean loadedData = channel.id != null && channel.id.equals("-998");
        if (!loadedData) {
            listFragment.setLoading2(true);
        } else {
            listFragment.setLoading2(false);
        }

        UserChannelConfig userInfo = SessionManager.getInstance().getCurrentUserData();

        // Header adjustments by mode: type 0 checks the followed id, type 3 adopts the keywords as
        // the channel name so later checks and sharing use them, and types 7, 4 and 15 hide the
        // follow button, with 15 also hiding the title.
        if (sourceType == 0) {
            if (channel.id != null && userInfo != null && userInfo.hasChannel(channel.id)) {
                booked = true;
                bookStatusView.setSelected(true);
            }
        } else if (sourceType == 3) {
            channel.name = keywords;
        } else if (sourceType == 7) {
            headerBookButton.setVisibility(View.INVISIBLE);
        } else if (sourceType == 4) {
            headerBookButton.setVisibility(View.INVISIBLE);
        } else if (sourceType == 15) {
            headerBookButton.setVisibility(View.INVISIBLE);
            headerTitle.setVisibility(View.INVISIBLE);
        }

        // A second follow check, by channel rather than by id, applied for every mode.
        if (userInfo != null && userInfo.containsChannel(channel)) {
            booked = true;
            bookStatusView.setSelected(true);
        }

        if (sourceType == 15) {
            headerBookButton.setVisibility(View.INVISIBLE);
        }

        UserActionLogger.logEvent("PageChnNewsList");
    }

    /**
     * Takes a View so it fits a click-handler signature; the argument is ignored.
     */
    public void onBookChannel(View v) {
        bookChannel();
    }

    /**
     * A follow request sends a fresh Channel carrying only the id for type 0 or only the keywords
     * for type 3, and nothing for other types; an unfollow request passes the current channel.
     * Both outcomes arrive in bookCallback.
     */
    private void bookChannel() {

        Channel newChannel = new Channel();
        if (sourceType == 0) {
            newChannel.id = channel.id;
        } else if (sourceType == 3) {
            newChannel.name = keywords;
        }
        if (booked) {
            ChannelManager.getInstance().removeChannels(bookCallback, channel);
        } else {
            ChannelManager.getInstance().addChannels("channel_news_list", bookCallback, newChannel);
            UserActionLogger.logCreateChannel(1, "searchResultView");
            AnalyticsTracker.trackFollowButton(AnalyticsTracker.channelFollowPageName);
        }
    }

    /**
     * The Channel overload reports adds and the String overload reports removals. Code 0 is
     * success, 3 or 4 shows a network error, and any other code shows the create-failed message in
     * both cases.
     */
    ChannelManager.ChannelOpCallback bookCallback = new ChannelManager.ChannelOpCallback() {

        @Override
        public void onResult(int errorCode, Channel... channels) {
            if (errorCode == 0) {//for add
                if (channels.length != 0) {
                    booked = true;
                    bookStatusView.setSelected(true);
                    if (showBookTip) {
                        ToastUtil.showToast(R.string.book_channel_suc_tip, true);
                    }

                    // The server's id is adopted and the mode switches to 0, so a later unfollow
                    // or saved state refers to the channel by id.
                    Channel retChannel = channels[0];
                    if (retChannel != null && !TextUtils.isEmpty(retChannel.id)) {
                        channel.id = retChannel.id;
                    }
                    sourceType = 0;
                }

            } else if (errorCode == 4 || errorCode == 3) {
                ToastUtil.showToast(R.string.network_error, false);
            } else {
                ToastUtil.showToast(R.string.create_channel_failed, false);
            }
        }

        @Override
        public void onResult(int errorCode, String... ids) {
            if (errorCode == 0) {//remove
                if (ids != null && ids.length != 0) {
                    booked = false;
                    bookStatusView.setSelected(false);
                    if (showBookTip) {
                        ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
                    }
                }

            } else if (errorCode == 4 || errorCode == 3) {
                ToastUtil.showToast(R.string.network_error, false);
            } else {
                ToastUtil.showToast(R.string.create_channel_failed, false);
            }
        }

    };

    public void onBack(View v) {
        onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {
        // Only for external launches: it scans up to 100 running tasks for one of this package,
        // skipping a task that holds nothing but this activity.
        if (openedExternally) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
            ActivityManager.RunningTaskInfo targetTask = null;
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    String targetPackage = task.baseActivity.getPackageName();
                    String className = task.baseActivity.getClassName();
                    if (targetPackage != null && targetPackage.equals("com.jalrelia.yidian")) {
                        // Skip a task that holds nothing but this activity
                        if (!className.endsWith("ContentListActivity") || task.numActivities > 1) {
                            targetTask = task;
                            break;
                        }
                    }
                }
                // A found task is brought to the front; otherwise the home activity is started,
                // with an open-source event logged for types 15 and 11. In both cases
                // super.onBackPressed still runs afterwards to close this screen.
                if (targetTask != null) {
                    activityManager.moveTaskToFront(targetTask.id, 0);
                } else {
                    if (sourceType == 15) {
                        UserActionLogger.logEvent("openByPushTopic");
                    } else if (sourceType == 11) {
                        UserActionLogger.logEvent("openByBrowser");
                    }
                    NavibarHomeActivity.startToChannel(this, null, false);
                }
            }
        }

        // An exception from the default back handling falls back to finish(), and the slide-out
        // animation is applied either way.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();

        // Clears the share overlay left when returning from the share screen.
        removeMaskView();

        if (refreshOnResume) {
            onRefresh(null);
        }
    }

    public void onRefresh(View v) {
        // Skipped while a load is running, so refreshes triggered by resume and the account
        // receiver do not overlap.
        if (!listFragment.isLoading()) {
            listFragment.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only type-0 channels with an id touch the cache; if the session no longer holds the
        // channel, the method just unregisters the receiver and returns.
        if (channel != null && channel.id != null && sourceType == 0) {
            Channel docs = SessionManager.getInstance().findDoc(channel.id);
            if (null == docs) {
                unregisterAccountReceiver();
                return;
            }

            if (openCounted) {
                --docs.sortOrder;
            }
            UserChannelConfig userData = SessionManager.getInstance().getCurrentUserData();
            // The list is cached only when the user still follows the channel and no other open
            // instance holds it (count of zero or less).
            if (userData.hasChannel(channel.id) && docs.sortOrder <= 0) {
                // drop injected channel recommendations before caching the list
                LinkedList<NewsItem2> docList = docs.items;
                // Index 4 is checked after the first removal, so [C,a,b,c,d,C2,e] becomes
                // [a,b,c,d,C2,e] and then [a,b,c,d,e]; an empty list is not saved at all.
                if (docList != null && docList.size() > 0) {
                    if (docList.get(0).type == NewsItem2.ArticleType.CHANNELS) {
                        docList.remove(0);
                    }

                    if (docList.size() > 5 && docList.get(4).type == NewsItem2.ArticleType.CHANNELS) {
                        docList.remove(4);
                    }
                    userData.saveChannelCache(docs, null);
                }
            }
        }

        unregisterAccountReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1001 with accountChanged set retries the follow and turns the success toast back
        // on.
        if (requestCode == 1001) {
            boolean flag = false;
            if (data != null) {
                flag = data.getBooleanExtra("accountChanged", false);
            }
            if (flag) {
                bookChannel();
                showBookTip = true;
            }

            boolean share = PreferenceUtils.getBoolean("book_channel_share", false);

            if (share) {
                String shareChName = channel.name;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys mirror the restore branch of onCreate; pushType is not saved.
        super.onSaveInstanceState(outState);
        outState.putString("channelid", channel.id);
        outState.putString("channelname", channel.name);
        outState.putString("keywords", keywords);
        outState.putString("keywordtype", keywordType);
        outState.putString("sourcename", sourceName);
        outState.putString("wordId", wordId);
        outState.putString("doc_docid", docId);
        outState.putString("doc_channelid", docChannelId);
        outState.putString("display", keywords);
        outState.putBoolean("hide_book_button", hideBookButton);
        outState.putBoolean("create_channel", createChannel);
        outState.putInt("source_type", sourceType);
    }

    /**
     * An intent with success true refreshes the list, and any other intent closes the activity; a
     * null intent is ignored.
     */
    private class AccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean s = intent.getBooleanExtra("success", false);
                if (s) {
                    onRefresh(null);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Nulling the field makes a second call do nothing, which matters because both onCreate and
     * every exit of onDestroy call it.
     */
    private void unregisterAccountReceiver() {
        if (accountReceiver != null) {
            unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
    }

    /**
     * Opens a channel in mode 0 with the full serialized Channel; a failed start is only printed,
     * and then no transition is applied.
     */
    public static void startContentList(final Activity activity, Channel channel) {
        Intent intent = new Intent(activity, ContentListActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("source_type", 0);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like startContentList, but with a caller-chosen mode and a search extra; the navigation
     * event is logged even if the start failed.
     */
    public static void startContentListWithSearch(final Activity activity, Channel channel, int sourceType, String searchQuery) {
        Intent intent = new Intent(activity, ContentListActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("source_type", sourceType);
        intent.putExtra("search_keyword", searchQuery);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UserActionLogger.logAppEvent("navi_search_in_channel");
    }

    /**
     * Looks up the followed channel by name, not by id. On a hit it reuses startContentList;
     * otherwise it passes the id and name as extras, with no exception handling or transition.
     */
    public static void startContentListById(final Activity activity, String channelId, String channelName) {
        Channel channel = SessionManager.getInstance().getCurrentUserData().findChannelByName(channelName);
        if (channel != null) {
            startContentList(activity, channel);
        } else {
            Intent intent = new Intent(activity, ContentListActivity.class);
            intent.putExtra("channelid", channelId);
            intent.putExtra("channelname", channelName);
            intent.putExtra("source_type", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * Removes the overlay from the decor view and clears the field, so repeated calls are
     * harmless.
     */
    final void removeMaskView() {
        if (maskView != null) {
            ((ViewGroup) ContentListActivity.this.getWindow().getDecorView()).removeView(maskView);
            maskView = null;
        }
    }
}
