// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by the registry).
// Only the members the app calls. The player plays nothing.
package com.google.android.youtube.player;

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

	public void loadVideo(String videoId)
	{
	}

	public void loadVideos(List<String> videoIds, int startIndex)
	{
	}

	public void release()
	{
	}

	public void setPlayerStyle(PlayerStyle style)
	{
	}

	public void setPlaybackEventListener(PlaybackEventListener listener)
	{
	}

	public void setPlaylistEventListener(PlaylistEventListener listener)
	{
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener)
	{
	}
}
