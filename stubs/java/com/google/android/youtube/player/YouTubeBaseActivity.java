// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served by the registry).
// The host activity of YouTubePlayerView; nothing more is called by the app.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity
{
}
