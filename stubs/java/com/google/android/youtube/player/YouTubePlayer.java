// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by the registry).
// Only the members the app calls. The player plays nothing: it keeps the videos it is given, the
// current position, its style and its listeners.
package com.google.android.youtube.player;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer
{
	public enum PlayerStyle
	{
		DEFAULT, MINIMAL, CHROMELESS
	}

	public interface Provider
	{
		void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener
	{
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	public interface PlaybackEventListener
	{
		void onPaused();
	}

	public interface PlaylistEventListener
	{
		void onPrevious();

		void onNext();
	}

	public interface PlayerStateChangeListener
	{
		void onLoaded(String videoId);

		void onVideoStarted();
	}

	private final List<String> videoIds = new ArrayList<String>();
	private int index;
	private PlayerStyle style = PlayerStyle.DEFAULT;
	private PlaybackEventListener playbackEventListener;
	private PlaylistEventListener playlistEventListener;
	private PlayerStateChangeListener playerStateChangeListener;

	public void loadVideo(String videoId)
	{
		loadVideos(java.util.Collections.singletonList(videoId), 0);
	}

	public void loadVideos(List<String> videoIds, int startIndex)
	{
		this.videoIds.clear();
		this.videoIds.addAll(videoIds);
		index = startIndex;
	}

	public void release()
	{
		videoIds.clear();
		playbackEventListener = null;
		playlistEventListener = null;
		playerStateChangeListener = null;
	}

	public void setPlayerStyle(PlayerStyle style)
	{
		this.style = style;
	}

	public void setPlaybackEventListener(PlaybackEventListener listener)
	{
		playbackEventListener = listener;
	}

	public void setPlaylistEventListener(PlaylistEventListener listener)
	{
		playlistEventListener = listener;
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener)
	{
		playerStateChangeListener = listener;
	}
}
