/*
 * Plays a video from a URL carried in the launching intent, in a full-screen window without a
 * title. launch() starts it with the URL under "video_url" and with no transition animation. A
 * loading view is hidden once the player is prepared. Touching the video toggles a top bar, which
 * hideHandler hides again 3 seconds after it is shown. Back press and onStop drop pending hide
 * messages and stop playback.
 */
package com.jalrelia.yidian.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalrelia.yidian.R;

public class VideoPlayActivity extends Activity {
	private VideoView videoView;
	private View loadingView;
	private String videoUrl;
	private View topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and flags are set before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Reads the key written by launch().
		videoUrl = getIntent().getStringExtra("video_url");
		if (videoUrl == null) {
			finish();
		}
		setContentView(R.layout.video_play_activity);

		videoView = (VideoView) findViewById(R.id.video_view);
		loadingView = findViewById(R.id.loadingAnimation);
		topBar = findViewById(R.id.top_bar);
		videoView.setVideoPath(videoUrl);
		// Attaches the standard playback controls to the VideoView.
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public final void onPrepared(MediaPlayer player) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				// Showing the bar schedules a hide 3000 ms later, and removeMessages first drops
				// any earlier pending hide so only one stays queued. Hiding the bar cancels the
				// pending hide.
				if (topBar.getVisibility() != View.VISIBLE) {
					topBar.setVisibility(View.VISIBLE);
					Message message = hideHandler.obtainMessage(1);
					hideHandler.removeMessages(1);
					hideHandler.sendMessageDelayed(message, 3000);
				} else {
					hideHandler.removeMessages(1);
					topBar.setVisibility(View.INVISIBLE);
				}
				// Returning false leaves the touch to the VideoView's own handling as well.
				return false;
			}
		});
		videoView.start();
	}

	public static void launch(Activity activity, String url) {
		// Null or finishing callers and a null URL are ignored.
		if (activity == null || activity.isFinishing() || url == null)
			return;
		Intent intent = new Intent(activity, VideoPlayActivity.class);
		intent.putExtra("video_url", url);
		activity.startActivity(intent);
		// Passing 0, 0 turns off the enter and exit animations.
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Takes a View so it matches a click handler's signature, then routes to onBackPressed.
	 */
	public void onBack(View v) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
		// Stops a queued hide from running after leaving, then halts playback.
		hideHandler.removeMessages(1);
		if (videoView != null) {
			videoView.stopPlayback();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		hideHandler.removeMessages(1);
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	/**
	 * Handles message 1 by hiding the top bar; as a field initialiser it binds to the looper of
	 * the thread that constructs the activity.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				if (topBar != null) {
					topBar.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
}
