/*
 * Displays one video card: title, thumbnail, author, formatted duration and tags, all taken from a
 * VideoItem. setItemData looks up child views on the first call, then fills them and registers
 * itself as the image delegate. When the thumbnail arrives, onImageLoaded asks the owning list to
 * reload the row for the video's document.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import unnamed.VideoItem;

public class VideoCardView extends NewsBaseCardView {
    private YdNetworkImageView videoImage;
    private YouTubePlayerView youtubeView;
    private ImageView playIcon;
    private TextView titleView3, sourceView3, durationView;

    private String videoId;
    private VideoItem videoData;
    private boolean initialized = false;

    public VideoCardView(Context context) {
        super(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing for a null video; otherwise it stores the list, so onImageLoaded can reach it
     * later.
     */
    public void setItemData(NewsListView snsListView, VideoItem video,
                            int position, boolean showChannelFlag) {
        if (video == null) {
            return;
        }
        this.videoData = video;
        this.listView = snsListView;
        showChannelTags = showChannelFlag;

        if (initialized == false) {
            initialized = true;
            titleView3 = (TextView) findViewById(R.id.video_title);
            videoImage = (YdNetworkImageView) findViewById(R.id.video_image);
            youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
            playIcon = (ImageView) findViewById(R.id.video_play);
            sourceView3 = (TextView) findViewById(R.id.video_source);
            durationView = (TextView) findViewById(R.id.video_duration);
            channelView = (TextView) findViewById(R.id.video_tag);

            cardMask = findViewById(R.id.card_mask);

            // The tag view doubles as rightButtons for the base card.
            rightButtons = channelView;
        }

        videoId = video.videoId;
        titleView3.setText(video.title);
        // Clears the bitmap first so a recycled view does not show the previous video's thumbnail
        // while the new one loads.
        videoImage.setImageBitmap(null);
        videoImage.setImageUrl(video.image, 10, false);
        videoImage.setDelegate(this);
        // A null author hides the source line; an empty string still shows it.
        sourceView3.setVisibility(video.author == null ? View.GONE : View.VISIBLE);
        sourceView3.setText(video.author);
        try {
            // Duration is a count of seconds: "3725" gives 1 hour, 62 remaining seconds give 1
            // minute and 5 seconds, shown as 1:01:05, while "125" shows as 2:05.
            if (video.duration != null) {
                int duration = Integer.valueOf(video.duration);
                if (duration >= 3600) {
                    int hour = duration / 3600;
                    int min = (duration % 3600) / 60;
                    int sec = (duration % 3600) % 60;
                    String durationStr = String.format("%d:%02d:%02d", hour, min, sec);
                    durationView.setText(durationStr);
                } else {
                    int min = duration / 60;
                    int sec = duration % 60;
                    String durationStr = String.format("%d:%02d", min, sec);
                    durationView.setText(durationStr);
                }
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            durationView.setVisibility(View.GONE);
        }

        // The tag view is always hidden here; tags are rendered separately by bindTags.
        channelView.setVisibility(View.GONE);
        bindTags(video.tags);
    }

    @Override
    public final void onImageLoaded() {
        if (listView != null && videoData != null) {
            listView.reloadWithSource(videoData.docId);
        }
    }
}
