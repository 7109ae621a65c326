/*
 * Shows a saved push digest as a full-screen list. onCreate takes the day of year and digest type
 * from the launching intent, or else from the name of the newest digest_ file, reads the
 * DigestPush from storage and hands its groups to DigestAdapter. The adapter maps each group's
 * contentType to one of six row layouts: a headline list, two channel cards, a video card that can
 * play YouTube inline, and two Facebook native ad cards filled from FacebookAdCache. The adapter's
 * click handlers and the YouTube player callbacks share the playback state: playingPosition,
 * videoPlayer, playingArticle and the start and end times. Opening the digest, watching a video,
 * entering a channel and leaving are all reported through EventReporter, and a receiver registered
 * between onResume and onPause flushes events when the home key or recent apps closes system
 * dialogs.
 */
package com.jalrelia.yidian.ui.digest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.newslist.cardWidgets.FacebookNativeAdCardView;
import com.jalrelia.yidian.ui.share.ShareAppActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ArgChecks;
import unnamed.DigestPush;
import unnamed.DocumentGroup;
import unnamed.EventReporter;
import unnamed.EventReporter.ActionSource;
import unnamed.FacebookAdCache;
import unnamed.FbNativeAd;
import unnamed.FileStorageUtil;
import unnamed.FileStore;
import unnamed.JsonUtil;
import unnamed.LikeNewsRequest;
import unnamed.NewsCache;
import unnamed.NewsItem2;
import unnamed.NewsShareInfo;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.TimeFormatUtil;
import unnamed.UserActionLogger;

public class ParticleDigestActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,
        FacebookAdCache.AdLoadListener {
    /**
     * Row kinds are numbered from 1, and the adapter subtracts 1, so ListView receives types 0 to
     * 5, the range that getViewTypeCount allows.
     */
    public static final class ViewType {
        public static final int VIEW_HEADLINE = 1;
        public static final int VIEW_CHANNEL_BIG_IMAGE = 2;
        public static final int VIEW_VIDEO = 3;
        public static final int VIEW_CHANNEL = 4;
        public static final int VIEW_AD_ONE_IMAGE = 5;
        public static final int VIEW_AD_BIG_IMAGE = 6;
        /**
         * Holds one entry per row kind, and its length is the view type count, so a new kind needs
         * both a constant and an entry here.
         */
        private static final int[] VIEW_TYPES = {VIEW_HEADLINE, VIEW_CHANNEL_BIG_IMAGE, VIEW_VIDEO, VIEW_CHANNEL,
                VIEW_AD_ONE_IMAGE, VIEW_AD_BIG_IMAGE
        };

        public static int[] getViewTypes() {
            // Returns a copy, so callers cannot change the shared array.
            return VIEW_TYPES.clone();
        }
    }

    /**
     * Adapter over the digest's DocumentGroup list. Each group becomes one row, and the row
     * position is its item id.
     */
    final class DigestAdapter extends BaseAdapter {
        private List<DocumentGroup> articles;
        /**
         * Created once per adapter and reused for every row layout it inflates.
         */
        private LayoutInflater inflater = LayoutInflater.from(ParticleDigestActivity.this);

        public DigestAdapter(List<DocumentGroup> articles) {
            this.articles = articles;
        }

        /**
         * Fills a ChannelViewHolder from the group's first document. A null group, or one with no
         * documents, leaves the recycled view showing its old content. Both the plain and the
         * big-image channel layouts use this binder, so they must share these view ids.
         */
        private void bindChannel(View convertView, final DocumentGroup item) {
            if (item != null && item.documents != null && item.documents.size() > 0) {
                ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
                holder.name.setText(item.name);
                // The category label shows only once the group is marked loaded; otherwise GONE
                // removes it from the layout.
                if (item.loaded) {
                    holder.category.setText(item.category);
                    holder.category.setVisibility(View.VISIBLE);
                } else {
                    holder.category.setVisibility(View.GONE);
                }
                final NewsItem2 article = item.documents.get(0);
                if (article != null) {
                    holder.title.setText(article.title);
                    holder.source.setText(article.source);
                    // Uses the large image URL when it is set and falls back to the regular image
                    // URL when it is null.
                    holder.image.setImageUrl(article.largeImageUrl != null ? article.largeImageUrl
                            : article.image, 10, false);
                    // Relative time is measured against the session's sync time, not the device
                    // clock.
                    String time = TimeFormatUtil.formatRelativeTime(article.date,
                            ParticleDigestActivity.this,
                            SessionManager.getInstance().syncTime);
                    holder.time.setText(time);

                    // With no favicon name the icon is hidden; otherwise the name is appended to a
                    // fixed base path and loaded.
                    if (article.favicon == null) {
                        holder.favicon.setVisibility(View.GONE);
                    } else {
                        holder.favicon.setVisibility(View.VISIBLE);
                        holder.favicon.setAlwaysVisible(true);
                        holder.favicon.setImageUrl(
                                "http://static.newsapp.example/fav/" + article.favicon, 8, true);
                    }

                    // Tapping the card body opens the article in GalriRenActivity, tagged with the
                    // group's channel id and the digest's push id. Web-type articles also get
                    // quick_view set to false.
                    holder.root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (article != null) {
                                Intent intent = new Intent(ParticleDigestActivity.this, GalriRenActivity.class);
                                intent.putExtra("docid", article.docId);
                                intent.putExtra("action_source", ActionSource.DIGEST_CHANNEL);
                                intent.putExtra("channelid", item.fromId);
                                intent.putExtra("pushId", digest.pushId);
                                if (article.viewType == NewsItem2.DisplayType.Web) {
                                    intent.putExtra("quick_view", false);
                                }
                                startActivity(intent);

                            }
                        }
                    });

                    // Tapping the channel area opens the full channel list instead of the article,
                    // logs the tap and reports an enterChannel event.
                    holder.container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentListActivity.startContentListById(ParticleDigestActivity.this,
                                    item.fromId, item.name);

                            UserActionLogger.logAppEvent("clickExpRecChn");
                            AnalyticsTracker.trackChannelFollowView(AnalyticsTracker.pushDigestName, item.name);

                            // report entering the channel from the push digest
                            String pushId = digest.pushId;
                            ActionSource actionSrc = ActionSource.PUSH_DIGEST;
                            String srcChannelId = item.fromId;
                            // params get action_src, srcChannelId and, when the push id is
                            // non-empty, push_id. JsonUtil skips empty values, so a null fromId
                            // just leaves srcChannelId out.
                            JSONObject params = new JSONObject();
                            if (actionSrc != null) {
                                JsonUtil.putStringIfNotEmpty(params, "action_src", actionSrc.sourceName);
                            }
                            JsonUtil.putStringIfNotEmpty(params, "srcChannelId", srcChannelId);
                            if (pushId != null && pushId.length() > 0) {
                                JsonUtil.putStringIfNotEmpty(params, "push_id", pushId);
                            }
                            EventReporter.reportEvent(EventReporter.EventName.enterChannel, params);
                        }
                    });
                }
            }
        }

        @Override
        public int getCount() {
            // Counts digest groups only. ListView itself accounts for the footer added in
            // onCreate.
            return articles.size();
        }

        private DocumentGroup getDigestItem(int i) {
            return articles.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getDigestItem(i);
        }

        @Override
        public long getItemId(int i) {
            // Because the position is the id, ids do not stay with a group if the list changes.
            return i;
        }

        @SuppressWarnings("deprecation")
        @Override
        public int getItemViewType(int i) {
            DocumentGroup item = getDigestItem(i);
            if (item.contentType.equals("digest_headlinelist")) {
                return ViewType.VIEW_HEADLINE - 1;
            } else if (item.contentType.equals("digest_channel")) {
                NewsItem2 article = item.documents.get(0);
                if (article.displayType == 2 || article.largeImageUrl != null) {
                    return ViewType.VIEW_CHANNEL_BIG_IMAGE - 1;
                } else {
                    return ViewType.VIEW_CHANNEL - 1;
                }
            } else if (item.contentType.equals("digest_videolist")) {
                return ViewType.VIEW_VIDEO - 1;
            } else if (item.contentType.equals("digest_ad")) {
                NewsItem2 article = item.documents.get(0);
                if (article.displayType == 2) {
                    return ViewType.VIEW_AD_BIG_IMAGE - 1;
                } else {
                    return ViewType.VIEW_AD_ONE_IMAGE - 1;
                }
            }
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            // Always six, the length of the ViewType array.
            return ViewType.getViewTypes().length;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);
            final DocumentGroup item = getDigestItem(i);
            if (viewType == ViewType.VIEW_HEADLINE - 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_headline, viewGroup, false);
                    HeadlineViewHolder holder = new HeadlineViewHolder(convertView);
                    // The headline's back arrow leaves the same way as the system back key, so the
                    // reading-time report in onBackPressed still runs.
                    holder.back.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                    convertView.setTag(holder);
                }
                if (item != null) {
                    // bind the data to view
                    HeadlineViewHolder holder = (HeadlineViewHolder) convertView.getTag();
                    // The date comes from dayOfYear applied to the current year, not from the
                    // digest itself. For example, day 32 formats as "February 1", and "EEEE" gives
                    // its weekday name, both in the device's default locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMMM d");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
                    String date = formatter.format(calendar.getTime());
                    holder.date.setText(date);
                    formatter = new SimpleDateFormat("EEEE");
                    String day = formatter.format(calendar.getTime());
                    holder.day.setText(day);
                    holder.title.setText(item.category);

                    // The type label and divider default to the yellow color and switch to blue
                    // when the digest's type matches the evening digest type.
                    String text = digest.digestTitle;
                    int color = getResources().getColor(R.color.particle_yellow);
                    if (DigestPush.DigestType.Evening.value.equals(digest.type)) {
                        color = getResources().getColor(R.color.particle_blue);
                    }
                    holder.type.setText(text);
                    holder.type.setTextColor(color);
                    holder.divider.setBackgroundColor(color);

                    // headlines
                    List<NewsItem2> articles = item.documents;
                    // clear the original views
                    holder.container.removeAllViews();
                    // create headline items
                    if (articles != null) {
                        // One ColorDrawable in the type color serves as the bullet dot of every
                        // headline item.
                        ColorDrawable color2 = new ColorDrawable(color);
                        // Each document becomes its own item view, added in list order, so the row
                        // grows with the number of headlines.
                        for (int idx = 0; idx < articles.size(); idx++) {
                            View articleView = LayoutInflater.from(ParticleDigestActivity.this)
                                    .inflate(R.layout.digest_headline_item, holder.container, false);
                            TextView tv = (TextView) articleView.findViewById(R.id.digest_headline_item_title);
                            ImageView iv = (ImageView) articleView.findViewById(R.id.digest_headline_item_dot);
                            iv.setImageDrawable(color2);
                            // bind data
                            final NewsItem2 article = articles.get(idx);
                            tv.setText(article.title);
                            // Headline items open the article with channelid fixed to "headline"
                            // and the DIGEST_HEADLINE source.
                            articleView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (article != null) {
                                        Intent intent = new Intent(ParticleDigestActivity.this,
                                                GalriRenActivity.class);
                                        intent.putExtra("docid", article.docId);
                                        intent.putExtra("action_source", ActionSource.DIGEST_HEADLINE);
                                        intent.putExtra("channelid", "headline");
                                        intent.putExtra("pushId", digest.pushId);
                                        if (article.viewType == NewsItem2.DisplayType.Web) {
                                            intent.putExtra("quick_view", false);
                                        }
                                        startActivity(intent);
                                    }
                                }
                            });
                            // add to headline container
                            holder.container.addView(articleView);
                        }
                    }
                }
            } else if (viewType == ViewType.VIEW_CHANNEL - 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_channel, viewGroup, false);
                    ChannelViewHolder holder = new ChannelViewHolder(convertView);
                    convertView.setTag(holder);
                }
                bindChannel(convertView, item);
            } else if (viewType == ViewType.VIEW_CHANNEL_BIG_IMAGE - 1) {
                // Uses the same holder class and binder as the plain channel row; only the layout
                // differs.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_channel_big_image, viewGroup, false);
                    ChannelViewHolder holder = new ChannelViewHolder(convertView);
                    convertView.setTag(holder);
                }
                bindChannel(convertView, item);
            } else if (viewType == ViewType.VIEW_VIDEO - 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_video, viewGroup, false);
                    VideoViewHolder holder = new VideoViewHolder(convertView);
                    convertView.setTag(holder);
                }

                if (item != null && item.documents != null && item.documents.size() > 0) {
                    final VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                    // The video category follows the same rule as channel rows: it is visible only
                    // when the group is loaded.
                    if (item.loaded) {
                        holder.category.setText(item.category);
                        holder.category.setVisibility(View.VISIBLE);
                    } else {
                        holder.category.setVisibility(View.GONE);
                    }
                    final NewsItem2 article = item.documents.get(0);
                    if (article != null) {
                        holder.title.setText(article.title);
                        holder.source.setText(article.source);
                        holder.image.setImageUrl(article.image, 10, false);

                        // Inline play applies only when the first video URL contains youtube.com.
                        // Any other video opens the article screen instead.
                        final boolean youtube = article.videoUrls != null &&
                                article.videoUrls.size() > 0 &&
                                article.videoUrls.get(0).contains("youtube.com");
                        // Every row other than the playing one goes back to the thumbnail and play
                        // icon, so a recycled view that last held the player stops showing it. The
                        // playing row is left as it is, so a rebind does not hide the running
                        // player.
                        if (playingPosition != i) {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.play.setVisibility(View.VISIBLE);
                            holder.youtubeView.setVisibility(View.GONE);
                        }

                        // Copied into a final local so the click listener can record which row
                        // started playback.
                        final int position = i;
                        // bind click event
                        holder.image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switches this row to the player view and releases any earlier
                                // player, so only one player is active. It saves the URL and
                                // article for the player callbacks and starts initialization;
                                // onInitializationSuccess then loads the video.
                                if (youtube) {
                                    holder.image.setVisibility(View.GONE);
                                    holder.play.setVisibility(View.GONE);
                                    holder.youtubeView.setVisibility(View.VISIBLE);
                                    playingPosition = position;

                                    if (videoPlayer != null) {
                                        videoPlayer.release();
                                    }
                                    videoUrl = article.videoUrls.get(0);
                                    playingArticle = article;
                                    YouTubePlayerView youtubeView = holder.youtubeView;
                                    String apiKey = getResources().getString(R.string.youtube_api_key);
                                    // Stops here when the YouTube API key resource is empty,
                                    // before initialize is called.
                                    ArgChecks.checkNotEmpty(apiKey, "Developer key cannot be null or empty");
                                    youtubeView.initialize(apiKey, ParticleDigestActivity.this);

                                    EventReporter.reportEnterNews(
                                            article.docId,
                                            article.channelId,
                                            null,
                                            digest.pushId,
                                            ActionSource.DIGEST_VIDEO,
                                            article.channelName,
                                            21,
                                            null,
                                            null,
                                            null
                                    );
                                    // Start time for the watch duration reported on the first
                                    // pause. Setting the end time to -1 allows that one report
                                    // again.
                                    videoStartTime = System.currentTimeMillis();
                                    videoEndTime = -1;

                                    // Rebinding every row lets the playingPosition check above
                                    // hide the player in any other row.
                                    DigestAdapter.this.notifyDataSetChanged();
                                } else if (article != null) {
                                    Intent intent = new Intent(ParticleDigestActivity.this, GalriRenActivity.class);
                                    intent.putExtra("docid", article.docId);
                                    intent.putExtra("action_source", ActionSource.DIGEST_VIDEO);
                                    intent.putExtra("channelid", item.fromId);
                                    intent.putExtra("pushId", digest.pushId);
                                    if (article.viewType == NewsItem2.DisplayType.Web) {
                                        intent.putExtra("quick_view", false);
                                    }
                                    startActivity(intent);

                                }
                            }
                        });
                    }
                }
            } else if (viewType == ViewType.VIEW_AD_ONE_IMAGE - 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_fb_native_ad_oneimage, viewGroup, false);
                }
                // The ad layouts have FacebookNativeAdCardView as their root, so the inflated or
                // recycled view is cast directly.
                FacebookNativeAdCardView adCardView = (FacebookNativeAdCardView)convertView;
                FbNativeAd fbNativeAd = (FbNativeAd) item.documents.get(0).adData;
                // The cached NativeAd is looked up by placement, push id and row position, so each
                // ad row asks for its own slot.
                NativeAd nativeAd = facebookAdLoader.getNativeAd(adPlacementId, digest.pushId, i);
                // If the cache has no ad for this slot yet, the row collapses to 1 pixel high.
                // onLoaded refreshes the list, and this rebind then restores full height.
                if (nativeAd == null) {
                    adCardView.setVisibility(View.GONE);
                    adCardView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
                } else {
                    adCardView.setVisibility(View.VISIBLE);
                    adCardView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    // Receives the digest's ad description, the loaded NativeAd, the row position
                    // and the activity's action source.
                    adCardView.setItemData(fbNativeAd, nativeAd, i, actionSource, "-1", "digest");
                }
            } else if (viewType == ViewType.VIEW_AD_BIG_IMAGE - 1) {
                // Same collapse-and-restore handling as the one-image ad, with the big-image
                // layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.digest_fb_native_ad_bigimage, viewGroup, false);
                }
                FacebookNativeAdCardView adCardView = (FacebookNativeAdCardView)convertView;
                FbNativeAd fbNativeAd = (FbNativeAd) item.documents.get(0).adData;
                NativeAd nativeAd = facebookAdLoader.getNativeAd(adPlacementId, digest.pushId, i);
                if (nativeAd == null) {
                    adCardView.setVisibility(View.GONE);
                    adCardView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
                } else {
                    adCardView.setVisibility(View.VISIBLE);
                    adCardView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    adCardView.setItemData(fbNativeAd, nativeAd, i, actionSource, "-1", "digest");
                }
            } else {
                // Unknown types get a new empty View on every call, since nothing is recycled for
                // them.
                convertView = new View(ParticleDigestActivity.this);
            }
            return convertView;
        }

    }

    // header view holder
    static final class HeadlineViewHolder {
        public TextView date;
        public TextView day;
        public ImageView back;
        public TextView title;
        public TextView type;
        public LinearLayout container;
        public View divider;

        /**
         * Looks up the headline views once so later binds skip findViewById. container receives
         * one child per headline.
         */
        public HeadlineViewHolder(View root) {
            back = (ImageView) root.findViewById(R.id.digest_back);
            date = (TextView) root.findViewById(R.id.digest_date);
            day = (TextView) root.findViewById(R.id.digest_day);
            title = (TextView) root.findViewById(R.id.digest_headline_title);
            type = (TextView) root.findViewById(R.id.digest_type);
            container = (LinearLayout) root.findViewById(R.id.digest_headline_container);
            divider = root.findViewById(R.id.digest_headline_divider);
        }
    }

    // channel view holder
    static final class ChannelViewHolder {
        /**
         * Inner clickable area that opens the article; it is separate from the view passed to the
         * constructor.
         */
        public View root;
        public TextView name;
        public TextView category;
        public TextView title;
        public TextView source;
        public TextView time;
        /**
         * Area that opens the channel list rather than the article.
         */
        public View container;
        public YdNetworkImageView image;
        public YdNetworkImageView favicon;

        public ChannelViewHolder(View root) {
            this.root = root.findViewById(R.id.digest_channel_root);
            category = (TextView) root.findViewById(R.id.digest_channel_category);
            image = (YdNetworkImageView) root.findViewById(R.id.digest_channel_image);
            source = (TextView) root.findViewById(R.id.news_source);
            title = (TextView) root.findViewById(R.id.digest_channel_title);
            name = (TextView) root.findViewById(R.id.digest_channel_name);
            favicon = (YdNetworkImageView) root.findViewById(R.id.favicon);
            time = (TextView) root.findViewById(R.id.news_time);
            container = root.findViewById(R.id.digest_channel_container);
        }
    }

    // video view holder
    static final class VideoViewHolder {
        public TextView category;
        public YdNetworkImageView image;
        public TextView source;
        public TextView title;
        public ImageView play;
        /**
         * Hosts the inline player and stays hidden until the thumbnail is tapped.
         */
        public YouTubePlayerView youtubeView;

        public VideoViewHolder(View root) {
            category = (TextView) root.findViewById(R.id.digest_video_category);
            image = (YdNetworkImageView) root.findViewById(R.id.digest_video_image);
            source = (TextView) root.findViewById(R.id.digest_video_source);
            title = (TextView) root.findViewById(R.id.digest_video_title);
            play = (ImageView) root.findViewById(R.id.digest_video_play);
            youtubeView = (YouTubePlayerView) root.findViewById(R.id.youtube_view);
        }
    }

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra separates a home key press from
     * opening recent apps.
     */
    final class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // A home key press records the time in preferences, logs an app stop, saves
                    // the session and flushes queued events. The recent apps case only flushes
                    // events.
                    if (reason.equals("homekey")) {
                        homeKeyPressed = true;
                        PreferenceUtils.putLong("last_put_backend", System.currentTimeMillis());
                        getBaseContext();
                        UserActionLogger.logEventWithSource("stopApp", "homeKey");
                        SessionManager.getInstance().save();
                        HipuApplication.getInstance().flushEvents();
                    } else if (reason.equals("recentapps")) {
                        HipuApplication.getInstance().flushEvents();
                    }
                }
            }
        }
    }

    private View footerView;
    private DigestAdapter adapter;
    private ActionSource actionSource;
    /**
     * Both digestType and dayOfYear are needed to find the digest file; -1 in dayOfYear means it
     * was not given.
     */
    private String digestType;
    private int dayOfYear;
    /**
     * The loaded digest. It is null when nothing was read, and onBackPressed checks this before
     * reporting.
     */
    DigestPush digest;
    /**
     * These are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @Bind(R.id.digest_list_view) ListView mListView;
    @Bind(R.id.digest_empty) View mEmptyView;
    @Bind(R.id.btnBack) View mBackButton;

    // video play related
    String videoUrl;
    /**
     * Player from the last successful initialization. It is released before the next inline video
     * starts.
     */
    YouTubePlayer videoPlayer;
    NewsItem2 playingArticle;
    /**
     * Watch timing for the current video. videoEndTime stays -1 until the first pause, which
     * reports once.
     */
    long videoStartTime;
    long videoEndTime;
    /**
     * Adapter position of the row showing the player, or -1 when none is. It is reset after the
     * YouTube error dialog returns.
     */
    int playingPosition = -1;

    // for system dialog receiver
    SystemDialogReceiver systemDialogReceiver = new SystemDialogReceiver();
    /**
     * Filter for the broadcast the receiver handles; the receiver is registered in onResume and
     * unregistered in onPause.
     */
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    protected boolean homeKeyPressed = false;

    /**
     * Screen name sent with analytics screen views and with the view resume and pause events.
     */
    protected String screenName = ParticleDigestActivity.class.getSimpleName();

    // cache that preloads facebook native ads
    private FacebookAdCache facebookAdLoader;
    /**
     * Placement of the first Facebook ad group found, and null when the digest has none.
     */
    private String adPlacementId;

    /**
     * Set at the end of onCreate; onBackPressed measures reading time from it.
     */
    private long openTime;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HipuApplication.getInstance().applyTheme(this);

        // Reads the launch arguments. dayOfYear defaults to -1 so a missing extra can be detected.
        digestType = getIntent().getStringExtra("digest_type");
        dayOfYear = getIntent().getIntExtra("day_of_year", -1);
        actionSource = (ActionSource)getIntent().getSerializableExtra("action_source");
        // If either argument is missing, the newest file in the app files directory whose name
        // starts with digest_ decides both.
        if (digestType == null || dayOfYear == -1) {
            long t = System.currentTimeMillis();
            // find latest digest file
            File dir = new File(FileStorageUtil.getFilesDirPath());
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("digest_");
                }
            });
            if (files != null) {
                // Keeps the file with the latest modification time, and on a tie the earlier one
                // in the listing wins. listFiles returns null when the directory cannot be read,
                // and then no file is chosen.
                long max = Long.MIN_VALUE;
                File maxFile = null;
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.lastModified() > max) {
                        max = f.lastModified();
                        maxFile = f;
                    }
                }
                if (maxFile != null) {
                    // The name is expected to have three parts split on underscores: digest_45_x
                    // gives day 45 and type x. Names with any other number of parts are ignored,
                    // and a non-numeric middle part makes Integer.valueOf throw.
                    String[] names = maxFile.getName().split("_");
                    if (names.length == 3) {
                        dayOfYear = Integer.valueOf(names[1]);
                        digestType = names[2];
                    }
                }
            }
        }
        // With both values known the full digest screen is built; otherwise the empty state is
        // shown.
        if (digestType != null && dayOfYear != -1) {
            // Window features must be requested before setContentView, or Android throws.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_digest);
            ButterKnife.bind(this);

            // Inflated against the list to get matching layout params, but not attached here;
            // addFooterView adds it later.
            footerView = LayoutInflater.from(this).inflate(R.layout.digest_footer, mListView, false);
            Button btn = (Button) footerView.findViewById(R.id.digest_footer_button);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Morning digests give the footer the morning background and dark title text.
            if (DigestPush.DigestType.Morning.value.equals(digestType)) {
                footerView.setBackgroundResource(R.drawable.img_morning);
                TextView tv = (TextView) footerView.findViewById(R.id.digest_footer_title);
                tv.setTextColor(getResources().getColor(R.color.particle_dark));
            }

            // load the digest from file
            digest = (DigestPush) FileStore.read(FileStorageUtil.getDigestPath(dayOfYear, digestType));
            // Only a digest with at least one group is shown. Otherwise the activity leaves
            // through onBackPressed, which calls finish, and the rest of onCreate still runs.
            if (digest != null && digest.items != null && digest.items.size() > 0) {
                // normal screen
                adapter = new DigestAdapter(digest.items);
                // The footer is added before setAdapter, which older ListView versions require.
                mListView.addFooterView(footerView);
                mListView.setAdapter(adapter);
                // report digest open event
                EventReporter.reportEnterNews(
                        digest.pushId,
                        null,
                        null,
                        digest.pushId,
                        actionSource,
                        null,
                        21,
                        null,
                        null,
                        null
                );
                AnalyticsTracker.trackChannelOpen(actionSource);

                // setup fb ad
                loadFacebookAds();


            } else {
                // nothing to show, leave
                onBackPressed();
            }

            // Taken once the list is set up, so reading time excludes the file load.
            openTime = System.currentTimeMillis();
        } else {
            // Empty-state path: the back button is wired and the empty view shown, with no
            // adapter, so adapter stays null.
            setContentView(R.layout.activity_digest);
            ButterKnife.bind(this);

            footerView = LayoutInflater.from(this).inflate(R.layout.digest_footer, mListView, false);
            Button btn = (Button) footerView.findViewById(R.id.digest_footer_button);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the groups in order and stops at the first whose first document is a Facebook native
     * ad. That placement id is used for every ad row, and this activity registers with the shared
     * cache so onLoaded can refresh the list. With no such group the cache is never set up.
     */
    private void loadFacebookAds() {
        for (DocumentGroup documentGroup : digest.items) {
            if (documentGroup.documents != null && documentGroup.documents.size() > 0) {
                NewsItem2 newsItem2 = documentGroup.documents.get(0);
                if (newsItem2.type == NewsItem2.ArticleType.AD_FB_NATIVE) {
                    adPlacementId = ((FbNativeAd) newsItem2.adData).placementId;
                    facebookAdLoader = FacebookAdCache.getInstance();
                    facebookAdLoader.addListener(adPlacementId, this);
                    return;
                }
            }
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Only a fresh initialization with a pending URL loads a video; a restored player keeps
        // its state.
        if (!wasRestored && videoUrl != null) {
            // The video id is the text after the last slash, so a URL ending in /embed/abc gives
            // abc. A URL with no slash is used whole, because lastIndexOf returns -1 and the
            // substring starts at 0.
            String videoId = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

            if (videoId != null) {
                player.loadVideo(videoId);
                videoPlayer = player;
                videoPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

                // On the first pause after a start, reports the watch time once: a video started
                // at 10,000 ms and paused at 25,000 ms reports 15,000 ms. Later pauses are skipped
                // until the next tap resets videoEndTime to -1.
                videoPlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPaused() {
                        if (playingArticle != null && videoEndTime < 0) {
                            videoEndTime = System.currentTimeMillis();

                            EventReporter.reportDocClick(
                                    playingArticle.docId,
                                    playingArticle.channelId,
                                    null,
                                    digest.pushId,
                                    ActionSource.DIGEST_VIDEO,
                                    playingArticle.channelName,
                                    videoEndTime - videoStartTime,
                                    21,
                                    null,
                                    null
                            );
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shows the failure text and, for errors the user can fix, the library's resolution dialog
        // with request code 1, which onActivityResult handles.
        Toast.makeText(this, "initialization failed:" + result.toString(), Toast.LENGTH_LONG).show();
        if (result.isUserRecoverableError()) {
            // recoverable error, so show the dialog that resolves it
            result.getErrorDialog(this, 1).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 is the YouTube error dialog. Returning from it clears the playing row and
        // rebinds so the thumbnails come back. The share screen's request code 100 is not handled
        // here.
        if (adapter != null && requestCode == 1) {
            playingPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    // ad smart cache events
    @Override
    public void onLoaded() {
        // FacebookAdCache calls this when ads arrive. Rebinding lets collapsed ad rows find their
        // NativeAd and expand.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError() {

    }

    /**
     * Toggles the like locally. A liked article loses the like, its count drops and it is removed
     * from NewsCache; an unliked one gains the like and is added. The count is then clamped at
     * zero and the icon updated. Nothing happens for null news or a missing docId.
     */
    public void onLikeClicked(ImageView likeView, NewsItem2 news, String channelId) {
        if (news != null && news.docId != null) {
            // Builds the like request from the article's docId, channel, displayType and channel
            // name, then waits for a session.
            LikeNewsRequest req = new LikeNewsRequest(null, (byte) 0);
            req.setLikeParams(news.docId, channelId, news.displayType, 21, true, news.channelName);
            req.waitForSession();
            if (news.liked) {
                // it's already liked so clicking means dislike this
                UserActionLogger.logDislikeNews(news.docId, channelId, actionSource.sourceName,
                        news != null ? news.channelName : null);
                news.liked = false;
                --news.likeCount;
                NewsCache.removeLike(news.docId, news.displayType);
            } else {
                UserActionLogger.logLikeNews(news.docId, channelId, actionSource.sourceName,
                        news != null ? news.channelName : null);
                AnalyticsTracker.trackFavoriteButton(actionSource.channelType);

                news.liked = true;
                ++news.likeCount;
                NewsCache.addLike(news);
            }
            // double check
            if (news.likeCount < 0) {
                news.likeCount = 0;
            }

            if (news.liked) {
                likeView.setImageResource(R.drawable.bu_w_bookmark_tap);
            } else {
                likeView.setImageResource(R.drawable.bu_w_bookmark);
            }
        }
    }

    public void onShareClicked(View clickView, NewsItem2 news, String channelId) {
        // Skipped while the activity is finishing or when the article has no docId. Otherwise it
        // reports the share and opens the share screen with a NewsShareInfo built from the
        // article.
        if (!isFinishing() && news != null && news.docId != null) {
            Intent intent = new Intent(ParticleDigestActivity.this, ShareAppActivity.class);
            intent.putExtra("shareData",
                    new NewsShareInfo(news));
            EventReporter.reportDocShare(
                    news.docId,
                    channelId,
                    actionSource.sourceName,
                    news != null ? news.channelName : null);
            startActivityForResult(intent, 100);
            // Slides the share screen in from the bottom, with no exit animation for this screen.
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        }
    }

    @Override
    public void onBackPressed() {
        String digestId = digest != null ? digest.pushId : null;
        if (digestId != null) {
            long readingTime = System.currentTimeMillis() - openTime;
            EventReporter.reportDocClick(
                    digestId,
                    null,
                    null,
                    digestId,
                    actionSource,
                    null,
                    readingTime,
                    21,
                    null,
                    null
            );

        }
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause. The two calls must stay
        // paired, because unregistering a receiver that is not registered throws.
        registerReceiver(systemDialogReceiver, closeDialogFilter);
        Tracker gaTracker = HipuApplication.getInstance().getTracker();
        // Sets the screen name on the shared tracker before sending the screen view hit.
        gaTracker.set("&cd", screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        EventReporter.reportViewResume(screenName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(systemDialogReceiver);
        EventReporter.reportViewPause(screenName);
    }
}
