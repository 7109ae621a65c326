// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (not served by the registry).
// A framework Fragment showing a YouTubePlayerView; initialize goes through that view.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider
{
	private YouTubePlayerView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (view == null)
		{
			view = new YouTubePlayerView(getActivity());
		}
		return view;
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener)
	{
		if (view == null)
		{
			view = new YouTubePlayerView(getActivity());
		}
		view.initialize(developerKey, listener);
	}
}
