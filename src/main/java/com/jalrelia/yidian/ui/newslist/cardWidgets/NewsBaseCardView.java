/*
 * Binds one news entry into a list card. setItemData records the list, position and item, then
 * calls initViews, which looks up the child views once, and bindContent, which fills in the title,
 * source, favicon, time, counts, channel tags and read-state colours. Subclasses add their image
 * views and load them through loadImage or loadCroppedImage; the image view's delegate callback,
 * onImageLoaded, asks the list view to reload the document by its id. Items with a positive
 * countdownSeconds show a timer instead of the tag area. A main-looper Handler updates that timer
 * every second until it runs out, and recycle or cancelTimer stop it early.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.data.NewsTag;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.util.List;

import unnamed.SessionManager;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.AnalyticsTracker;
import unnamed.CommentTextBuilder;
import unnamed.CardItem;
import unnamed.ImageRequestManager;
import unnamed.NewsItem2;
import unnamed.PopupWindowManager;
import unnamed.TimeFormatUtil;

/**
 * Base card for one news entry. setItemData stores the item and list, then calls initViews and
 * bindContent, which subclasses extend to add their own image views. itemData.data must be a
 * NewsItem2 here, although NewsBeautyCardView binds a PictureItem instead.
 */
public abstract class NewsBaseCardView extends LinearLayout implements View.OnClickListener, YdNetworkImageView.Delegate {
    /**
     * Public so code outside the card can reach the channel label, comment count, tag/button area
     * and like count directly.
     */
    public TextView channelView = null;
    public TextView commentCountView = null;
    public View rightButtons = null;
    public TextView likeCountView = null;
    protected YdNetworkImageView currentImageView;
    protected TextView titleView = null, summaryView = null, sourceView = null, timeView = null;
    protected YdNetworkImageView faviconView = null;
    protected TextView timerView = null;
    protected View timerButtons = null;
    protected TextView timerTagView = null;
    protected View cardMask = null, extraView = null;
    /**
     * itemData is the bound card entry; newsItem is its data cast to NewsItem2 in setItemData.
     */
    protected CardItem itemData = null;
    protected NewsItem2 newsItem = null;
    protected int listPosition = 0;
    protected boolean isCompact = false, isHighlighted = false, isFirstItem = false;
    protected DisplayMetrics displayMetrics = null;
    /**
     * Default used when the card is built in edit mode, where initDisplayMetrics does not read the
     * application's metrics.
     */
    protected float scaledDensity = 2.0f;
    protected boolean showChannelTags = false;
    protected String listTag = null;
    int listIndex = -1;
    protected NewsListView listView = null;
    /**
     * Guards initViews so the findViewById lookups run once per card, even though every
     * setItemData call invokes initViews.
     */
    protected boolean viewsInitialized = false;
    String channelName = null, channelKey = null;
    boolean isExpanded = false;
    PopupWindow popupWindow = null;
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and can update timerView
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock start of the running countdown, or -1 when none is running. bindContent sets it
     * and recycle resets it.
     */
    private long countdownStartTime = -1;
    // Ticks the countdown once a second and removes the card when it runs out.
    private Runnable countdownRunnable = new Runnable() {
        public final void run() {
            if (newsItem != null) {
                // Elapsed time is rounded to whole seconds. For example, 3400 ms elapsed gives 3,
                // so a 10-second countdown shows 7.
                int timeElapsed = Math.round((System.currentTimeMillis() - countdownStartTime) / 1000f);
                int timer = newsItem.countdownSeconds - timeElapsed;
                if (timer > 0) {
                    timerView.setText(String.valueOf(timer));
                    // Each tick reschedules itself, so the chain continues only while time
                    // remains. It stops on expiry, in recycle, or in cancelTimer.
                    handler.postDelayed(this, 1000);
                } else {
                    // No repost happens on this branch, so the ticking ends once the list animates
                    // this card away.
                    listView.animateRemoveItem(NewsBaseCardView.this, newsItem.docId);
                }
            }
        }
    };

    @TargetApi(11)
    public NewsBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDisplayMetrics();
    }

    public NewsBaseCardView(Context context) {
        // Chains to the two-argument constructor, so initDisplayMetrics runs exactly once on every
        // construction path.
        this(context, null);
    }

    public NewsBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
    }

    private void initDisplayMetrics() {
        // In the layout editor the application singleton is not consulted, which leaves
        // displayMetrics null and scaledDensity at its default.
        if (!isInEditMode()) {
            displayMetrics = HipuApplication.getInstance().displayMetrics;
            scaledDensity = displayMetrics.scaledDensity;
        }
        channelKey = channelName = null;
    }

    /**
     * When the card leaves the window, any popup it holds is dismissed and dropped, and
     * PopupWindowManager is cleared, so no popup stays attached to a detached card.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
            PopupWindowManager.clear();
        }
    }

    /**
     * Called before the card is reused. A timed item has its pending tick cancelled and its
     * document removed from the list. The start time is reset, and the image view's delegate is
     * detached so this card stops receiving onImageLoaded from it.
     */
    public void recycle() {
        if (newsItem != null && newsItem.countdownSeconds > 0) {
            handler.removeCallbacks(countdownRunnable);
            listView.removeDocument(newsItem.docId);
        }
        countdownStartTime = -1;
        if (currentImageView != null) {
            currentImageView.setDelegate(null);
        }
    }

    /**
     * Setting countdownSeconds to -1 makes later bindContent and recycle calls treat the item as
     * untimed, because both check for a value above zero.
     */
    public final void cancelTimer() {
        if (newsItem != null) {
            handler.removeCallbacks(countdownRunnable);
            newsItem.countdownSeconds = -1;
        }
    }

    public CardItem getItemData() {
        return itemData;
    }

    /**
     * Stores the list context and item, derives the channel name and key from item.text, then
     * binds. Passing a null item skips the newsItem cast but still reaches item.text.
     */
    public void setItemData(NewsListView listView2, int position, CardItem item, boolean isCompact2, boolean isFirstItem2, boolean isChannel, String tag, int index) {
        this.listView = listView2;
        this.listPosition = position;
        this.isCompact = isCompact2;
        this.itemData = item;
        if (this.itemData != null) {
            this.newsItem = (NewsItem2) this.itemData.data;
        }
        this.isFirstItem = isFirstItem2;
        this.showChannelTags = isChannel;
        this.listTag = tag;
        this.listIndex = index;
        if (TextUtils.isEmpty(item.text)) {
            this.channelKey = null;
            this.channelName = null;
        } else {
            this.channelName = item.text;
            // The channel key follows the "##-#" marker.
            if (this.channelName.contains("##-#")) {
                int markerPos = this.channelName.indexOf("##-#");
                // The offset is +4 because the marker is four characters long. For example,
                // "News##-#abc" gives channelKey "abc" and channelName "News".
                this.channelKey = this.channelName.substring(markerPos + 4);
                this.channelName = this.channelName.substring(0, markerPos);
                Channel channelInfo = new Channel();
                channelInfo.id = this.channelKey;
                channelInfo.name = this.channelName;
                // If the current user already has this channel, the key is cleared and only the
                // name is kept.
                if (SessionManager.getInstance().getCurrentUserData().containsChannel(channelInfo)) {
                    this.channelKey = null;
                }
            }
        }
        // Views must be looked up before bindContent writes to them. Subclass overrides of both
        // methods run through these calls.
        initViews();
        bindContent();
        // bindContent sets countdownStartTime whenever it starts a timer, so in practice a timed
        // card slides in from the right after binding.
        if (this.newsItem.countdownSeconds > 0 && this.countdownStartTime > 0) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right_long));
        }
    }

    public void initViews() {
        if (!this.viewsInitialized) {
            this.viewsInitialized = true;
            this.titleView = (TextView) findViewById(R.id.news_title);
            this.summaryView = (TextView) findViewById(R.id.news_summary);
            this.sourceView = (TextView) findViewById(R.id.news_source);
            this.timeView = (TextView) findViewById(R.id.news_time);
            this.likeCountView = (TextView) findViewById(R.id.txtLikeCount);
            this.commentCountView = (TextView) findViewById(R.id.txtCommentCount);
            this.faviconView = (YdNetworkImageView) findViewById(R.id.favicon);
            this.channelView = (TextView) findViewById(R.id.txtChannel);
            this.rightButtons = findViewById(R.id.right_buttons);
            this.timerView = (TextView) findViewById(R.id.txtTimer);
            this.timerButtons = findViewById(R.id.timer_buttons);
            this.timerTagView = (TextView) findViewById(R.id.txtTimerTag);
            this.cardMask = findViewById(R.id.card_mask);
            // Screens 480 pixels wide or narrower get smaller text sizes for the title and meta
            // line.
            if (this.displayMetrics.widthPixels < 481) {
                this.titleView.setTextSize(14.0f);
                this.sourceView.setTextSize(11.0f);
                this.timeView.setTextSize(11.0f);
                this.likeCountView.setTextSize(11.0f);
                this.commentCountView.setTextSize(11.0f);
            }
        }
    }

    /**
     * Changes the view's existing LayoutParams in place and sets them back so the new size takes
     * effect. The view must already have LayoutParams.
     */
    protected static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public String buildFaviconUrl(String faviconId) {
        return "http://static.cardfeed.example/fav/" + faviconId;
    }

    /**
     * Does nothing when itemData is null. Otherwise every field is rewritten or hidden, so nothing
     * from a previously bound item stays visible on a reused card.
     */
    protected void bindContent() {
        if (this.itemData != null) {
            TextView textView = this.titleView;
            String title = this.newsItem.title;
            CharSequence text = title;
            // Text between a pair of zero-width spaces is highlighted.
            if (!TextUtils.isEmpty(text) && title.indexOf(8203) >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                int length = title.length();
                int i = 0;
                while (i < length) {
                    int s = title.indexOf(8203, i);
                    if (s == -1) {
                        break;
                    }
                    // The span covers both markers and the text between them. For example, with
                    // "a", marker, "b", marker, "c", s=1 and e=3 give span [1,4). A trailing
                    // unpaired marker is left uncoloured.
                    int e = title.indexOf(8203, s + 1);
                    if (e == -1) {
                        break;
                    }
                    i = e + 1;
                    // The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
                    // edge does not take the colour.
                    builder.setSpan(new ForegroundColorSpan(HipuApplication.getInstance().getResources().getColor(R.color.navi_tab_color_h)), s, e + 1, 33);
                }
                text = builder;
            }
            textView.setText(text);
            // All-ASCII titles drop the font padding. Titles that are null, empty, or contain any
            // non-ASCII character keep it.
            if (this.newsItem.title == null || !this.newsItem.title.matches("[\\p{ASCII}]+")) {
                this.titleView.setIncludeFontPadding(true);
            } else {
                this.titleView.setIncludeFontPadding(false);
            }
            // Some card layouts have no summary view, so every use of it is null-checked.
            if (this.summaryView != null) {
                if (this.newsItem.summary == null || TextUtils.isEmpty(this.newsItem.summary)) {
                    this.summaryView.setVisibility(View.GONE);
                } else {
                    this.summaryView.setText(this.newsItem.summary);
                    this.summaryView.setVisibility(View.VISIBLE);
                }
            }
            this.sourceView.setText(this.newsItem.source);
            if (this.newsItem.favicon == null) {
                this.faviconView.setVisibility(View.GONE);
            } else {
                this.faviconView.setVisibility(View.VISIBLE);
                this.faviconView.setAlwaysVisible(true);
                this.faviconView.setImageUrl(buildFaviconUrl(this.newsItem.favicon), 8, true);
            }
            String sTime = TimeFormatUtil.formatRelativeTime(this.newsItem.date, getContext(), SessionManager.getInstance().syncTime);
            if (sTime == null || sTime.length() <= 0) {
                this.timeView.setVisibility(View.GONE);
            } else {
                this.timeView.setText(sTime);
                this.timeView.setVisibility(View.VISIBLE);
            }
            // A liked item is shown even with a zero count, in which case the view displays "0".
            if (this.newsItem.likeCount > 0 || this.newsItem.liked) {
                this.likeCountView.setVisibility(View.VISIBLE);
                this.likeCountView.setText(String.valueOf(this.newsItem.likeCount));
                boolean z = this.newsItem.liked;
            } else {
                this.likeCountView.setVisibility(View.GONE);
            }
            if (this.newsItem.commentCount > 0) {
                this.commentCountView.setText(CommentTextBuilder.formatCount(this.newsItem.commentCount));
                this.commentCountView.setVisibility(View.VISIBLE);
            } else {
                this.commentCountView.setVisibility(View.GONE);
            }
            // The channel label, tag area and timer area all start hidden. Exactly one of the
            // timer area or the tag area is then made visible below.
            this.channelView.setVisibility(View.GONE);
            this.rightButtons.setVisibility(View.GONE);
            this.timerButtons.setVisibility(View.GONE);
            if (this.newsItem.countdownSeconds > 0) {
                this.timerButtons.setVisibility(View.VISIBLE);
                this.timerView.setText("" + this.newsItem.countdownSeconds);
                this.timerTagView.setText(this.newsItem.timerTag);
                // Any tick left from a previous bind is removed before the new one is posted, so
                // only one countdown chain runs per card.
                this.handler.removeCallbacks(this.countdownRunnable);
                this.handler.postDelayed(this.countdownRunnable, 1000);
                // The start is recorded after posting. On the main thread the tick cannot run
                // before this assignment.
                this.countdownStartTime = System.currentTimeMillis();
            } else {
                this.rightButtons.setVisibility(View.VISIBLE);
                // The listener is cleared before bindTags runs, so a reused card keeps no click
                // action from an earlier item unless a matching tag sets one again.
                this.rightButtons.setOnClickListener(null);
                this.rightButtons.setClickable(false);
                bindTags(this.newsItem.tags);
            }
            // Title and summary switch to their read colours once the session records a visit to
            // this document id.
            boolean visited = SessionManager.getInstance().hasVisited(this.newsItem.docId);
            setTextReadState(this.titleView, visited);
            if (this.summaryView != null) {
                TextView textView2 = this.summaryView;
                if (visited) {
                    textView2.setTextColor(getResources().getColor(HipuApplication.getResourceIdFromAttr(getContext(), R.attr.card_summary_read)));
                } else {
                    textView2.setTextColor(getResources().getColor(HipuApplication.getResourceIdFromAttr(getContext(), R.attr.card_summary)));
                }
            }
        }
    }

    /**
     * Only tags with a non-empty name, of type "pinned_channel" or "channel", are handled, and
     * only when showChannelTags is set. Each match overwrites the label and listener, so the last
     * matching tag wins.
     */
    public final void bindTags(List<NewsTag> list) {
        if (list != null) {
            if (list.size() > 0) {
                for (final NewsTag tag : list) {
                    final String name = tag.name;
                    String type = tag.type;
                    if (!TextUtils.isEmpty(name) && this.showChannelTags && ("pinned_channel".equals(type) || "channel".equals(type))) {
                        this.channelView.setVisibility(View.VISIBLE);
                        this.channelView.setTextColor(HipuApplication.getAccentColor(getContext()));
                        // The channel label replaces the comment and like counts in the meta line.
                        if (this.commentCountView != null) {
                            this.commentCountView.setVisibility(View.GONE);
                        }
                        if (this.likeCountView != null) {
                            this.likeCountView.setVisibility(View.GONE);
                        }
                        final Channel channel = SessionManager.getInstance().getCurrentUserData().findChannelByName(name);
                        if (channel != null) {
                            this.channelView.setText(name);
                        } else {
                            // A "+ " prefix marks a channel the user has not added yet. Tapping it
                            // adds the channel instead of opening it.
                            this.channelView.setText("+ " + name);
                        }
                        this.rightButtons.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View v) {
                                if (channel != null) {
                                    NavibarHomeActivity.startToChannelFromTag((Activity) NewsBaseCardView.this.getContext(), channel.id);
                                } else {
                                    Channel t = new Channel();
                                    t.id = tag.id;
                                    t.name = name;
                                    // The channel is added with source "forYouTag". On result code
                                    // 0 the list adapter is refreshed so cards re-render with the
                                    // new membership.
                                    ChannelManager.getInstance().addChannels("forYouTag", new ChannelManager.ChannelOpCallback() {
                                        public final void onResult(int code, Channel... cis) {
                                            if (code == 0) {
                                                NewsBaseCardView.this.listView.notifyAdapterChanged();
                                            }
                                        }

                                        public final void onResult(int code, String... ids) {
                                        }
                                    }, t);
                                    AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.streamPageName, AnalyticsTracker.channelTagLabel, -1);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Acts only when the list has loadContentWhenInit set; otherwise the image view is left
     * untouched. The old bitmap is cleared before the new URL is set. The card becomes the
     * delegate so onImageLoaded fires, and an empty URL hides the view instead.
     */
    protected final void loadImage(YdNetworkImageView newsIv, String url, int maxMode) {
        if (this.listView.loadContentWhenInit) {
            this.currentImageView = newsIv;
            if (!TextUtils.isEmpty(url)) {
                newsIv.setVisibility(View.VISIBLE);
                newsIv.setImageBitmap(null);
                newsIv.setImageUrl(url, maxMode, false);
                newsIv.setDelegate(this);
                return;
            }
            newsIv.setVisibility(View.GONE);
            newsIv.setDelegate(null);
        }
    }

    /**
     * Same flow as loadImage, but it requests a copy of the image sized by ImageRequestManager to
     * the given width and height.
     */
    protected final void loadCroppedImage(YdNetworkImageView iv, String url, int width, int height) {
        if (this.listView.loadContentWhenInit) {
            this.currentImageView = iv;
            if (!TextUtils.isEmpty(url)) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(null);
                iv.setImageUrl(ImageRequestManager.getImageUrlSized(url, width, height), 12, true);
                iv.setDelegate(this);
                return;
            }
            iv.setVisibility(View.GONE);
            iv.setDelegate(null);
        }
    }

    private void setTextReadState(TextView tv, boolean isRead) {
        if (isRead) {
            tv.setTextColor(getResources().getColor(HipuApplication.getResourceIdFromAttr(getContext(), R.attr.card_text_primary_read)));
        } else {
            tv.setTextColor(getResources().getColor(HipuApplication.getResourceIdFromAttr(getContext(), R.attr.card_text_primary)));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    public final void markTitleRead() {
        setTextReadState(this.titleView, true);
    }

    public final void setMaskVisible(boolean isVisible) {
        if (this.cardMask != null) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            this.cardMask.setVisibility(isVisible ? 0 : 8);
        }
    }

    @Override
    public void onImageLoaded() {
        if (this.listView != null && this.newsItem != null) {
            this.listView.reloadWithSource(this.newsItem.docId);
        }
    }
}
