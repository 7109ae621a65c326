/*
 * A full-screen YouTube playlist player that reports viewing analytics. createIntent packs
 * parallel lists of video ids, doc ids, meta and tags, plus channel data and a start index.
 * onCreate unpacks them, finishes at once if there are no video ids, and initializes the player
 * fragment, whose success callback loads the playlist. currentIndex follows onNext and onPrevious
 * and selects the matching doc id, meta and tag. Watch time builds up across pause and resume and
 * is reported with load and start latency whenever a video is left; all timers then reset for the
 * next video.
 */
package com.jalrelia.yidian.ui.newslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.jalrelia.yidian.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.JsonUtil;

public class VideoActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaylistEventListener,
        YouTubePlayer.PlayerStateChangeListener {
    /**
     * Kept so the player can be initialized again after the error dialog returns.
     */
    private String apiKey;
    private YouTubePlayerFragment youtubeFragment;
    /**
     * Index shared by every parallel list; the current* accessors return null when it is outside a
     * list's range.
     */
    private int currentIndex;
    private ArrayList<String> videoIds, docIds;
    private ArrayList<String> metas;
    private ArrayList<String> tags;
    private String channelId;
    private String channelName;
    private String subChannelName;
    private EventReporter.ActionSource actionSource;

    // for analytics
    private long pageStartTime;
    /**
     * 0 means not yet measured for the current video.
     */
    private long loadTimeMs;
    private long videoStartTimeMs;

    /**
     * Watch time is elapsedMs plus the time since resumeTimeMs. For example, 10 s watched, a
     * pause, then 5 s more gives 10000 + 5000 ms.
     */
    private long resumeTimeMs;
    private long elapsedMs;

    /**
     * The extra keys must match those read in onCreate; startPos indexes videoIds.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<String> videoIds,
                                      int startPos,
                                      ArrayList<String> docIds,
                                      ArrayList<String> meta,
                                      ArrayList<String> tag,
                                      String channelId,
                                      String channelName,
                                      EventReporter.ActionSource actionSource,
                                      String subChannelName) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video_id", videoIds);
        intent.putExtra("doc_id", docIds);
        intent.putExtra("start_position", startPos);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("meta", meta);
        intent.putExtra("tag", tag);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("sub_channel_name", subChannelName);
        intent.putExtra("action_src", actionSource);

        return intent;
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        // A restored player keeps its own playlist, so it is loaded only on a fresh
        // start.
        if (!restored) {
            // loadVideos starts the list at currentIndex.
            player.loadVideos(videoIds, currentIndex);
        }

        // Listeners for feedback from the player
        player.setPlayerStateChangeListener(this);
        player.setPlaylistEventListener(this);
    }

    @Override
    public final void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows YouTube's dialog with request code 1, whose result triggers a
        // retry in onActivityResult; any other error only shows a toast.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
        // Tracked with the result's enum name in both cases.
        AnalyticsTracker.trackYoutubeInit(result.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        Intent intent = getIntent();

        videoIds = intent.getStringArrayListExtra("video_id");
        docIds = intent.getStringArrayListExtra("doc_id");
        metas = intent.getStringArrayListExtra("meta");
        tags = intent.getStringArrayListExtra("tag");
        currentIndex = intent.getIntExtra("start_position", 0);
        channelId = intent.getStringExtra("channel_id");
        channelName = intent.getStringExtra("channel_name");
        subChannelName = intent.getStringExtra("sub_channel_name");
        actionSource = (EventReporter.ActionSource) intent.getSerializableExtra("action_src");
        // A missing or empty video list leaves nothing to play, so the activity closes before any
        // player or analytics work.
        if (videoIds == null || videoIds.size() <= 0) {
            finish();
            return;
        }

        apiKey = getResources().getString(R.string.youtube_api_key);

        youtubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);

        // Initializing video player with developer key
        youtubeFragment.initialize(apiKey, this);

        // Entry to the starting video is reported straight away, before the player is ready.
        AnalyticsTracker.trackVideoView(actionSource, channelName, currentTag(), currentDocId(), subChannelName);
        EventReporter.reportEnterVideo(currentDocId(), channelId, actionSource, currentMeta(), currentTag(), subChannelName);

        pageStartTime = System.currentTimeMillis();
        resumeTimeMs = System.currentTimeMillis();
        loadTimeMs = 0;
        videoStartTimeMs = 0;
        elapsedMs = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the error dialog. A retry resets the latency baselines but keeps
        // accumulated watch time.
        if (requestCode == 1) {
            // Re-initialize the YouTubePlayer
            youtubeFragment.initialize(apiKey, this);
            pageStartTime = System.currentTimeMillis();
            loadTimeMs = 0;
            videoStartTimeMs = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Banks the time watched since the last resume.
        elapsedMs += System.currentTimeMillis() - resumeTimeMs;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMs = System.currentTimeMillis();
    }

    @Override
    public final void onPrevious() {
        // The finished video is reported before the index moves, so the report carries its doc id
        // and meta; entry to the new video is reported afterwards.
        reportWatchProgress();

        currentIndex--;
        actionSource = EventReporter.ActionSource.PREVIOUS;

        AnalyticsTracker.trackVideoView(actionSource, channelName, currentTag(), currentDocId(), subChannelName);
        EventReporter.reportEnterVideo(currentDocId(), channelId, actionSource, currentMeta(), currentTag(), subChannelName);
    }

    @Override
    public final void onNext() {
        reportWatchProgress();

        // Same order as onPrevious, moving forward.
        currentIndex++;
        actionSource = EventReporter.ActionSource.NEXT;

        AnalyticsTracker.trackVideoView(actionSource, channelName, currentTag(), currentDocId(), subChannelName);
        EventReporter.reportEnterVideo(currentDocId(), channelId, actionSource, currentMeta(), currentTag(), subChannelName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed in the same call, so the last video's progress is still
        // sent.
        reportWatchProgress();
    }

    /**
     * Reports the current video's watch time in whole seconds, truncated (15999 ms gives 15), plus
     * load and start latency in milliseconds. It then resets every timer so the next video is
     * measured from now.
     */
    private void reportWatchProgress() {
        String curDocId = currentDocId();
        long timeElapsed = elapsedMs + System.currentTimeMillis() - resumeTimeMs;

        JSONObject json = EventReporter.buildNewsObject(curDocId, channelId, null, null, actionSource, currentMeta(), 0, null, null, subChannelName);
        JsonUtil.putLong(json, "timeElapsed", timeElapsed / 1000);
        JsonUtil.putLong(json, "loadTimeMs", loadTimeMs);
        JsonUtil.putLong(json, "videoStartTimeMs", videoStartTimeMs);
        EventReporter.reportEvent(EventReporter.EventName.clickVideo, json);

        pageStartTime = System.currentTimeMillis();
        resumeTimeMs = System.currentTimeMillis();
        elapsedMs = 0;
        loadTimeMs = 0;
        videoStartTimeMs = 0;
    }

    private String currentDocId() {
        // The bounds check returns null for an index such as -1 or one past a shorter list,
        // instead of throwing.
        return docIds != null && currentIndex >= 0 && currentIndex < docIds.size() ? docIds.get(currentIndex) : null;
    }

    private String currentMeta() {
        return metas != null && currentIndex >= 0 && currentIndex < metas.size() ? metas.get(currentIndex) : null;
    }

    private String currentTag() {
        return tags != null && currentIndex >= 0 && currentIndex < tags.size() ? tags.get(currentIndex) : null;
    }

    @Override
    public final void onLoaded(String videoId) {
        // Only the first load after a reset is recorded: pageStartTime 1000 and a load at 3500
        // give 2500.
        if (loadTimeMs == 0) {
            loadTimeMs = System.currentTimeMillis() - pageStartTime;
            new StringBuilder("onLoaded: ").append(loadTimeMs);
        }
    }

    @Override
    public final void onVideoStarted() {
        // Unlike loadTimeMs this is overwritten on every start, so the latest start since the last
        // reset is reported.
        videoStartTimeMs = System.currentTimeMillis() - pageStartTime;
        new StringBuilder("onVideoStarted:").append(videoStartTimeMs);
    }
}
