// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by the
// registry). Only the members the app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	SUCCESS, SERVICE_MISSING;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
