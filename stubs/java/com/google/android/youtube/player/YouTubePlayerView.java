// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by the registry).
// An empty view: initialize hands the listener a player at once; the player plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider
{
	public YouTubePlayerView(Context context)
	{
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener)
	{
		listener.onInitializationSuccess(this, new YouTubePlayer(), false);
	}
}
