/*
 * When the syncing dialog is cancelled, it opens the stop-sync dialog to ask whether to stop, but
 * only while the fragment still holds a sync task.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.DialogInterface;

final class SyncingDialogCancelListener implements DialogInterface.OnCancelListener
{
	final LocalDBListFragment fragment;

	SyncingDialogCancelListener(LocalDBListFragment localdblistfragment)
	{
		fragment = localdblistfragment;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (fragment.syncTask != null)
		{
			fragment.showStopSyncDialog();
		}
	}
}
