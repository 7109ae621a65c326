/*
 * Handles the stop-sync dialog buttons: left stops the sync, closes the dialog and reloads the
 * list; right closes it and reopens the syncing dialog while the sync task still exists.
 */
package com.jalrelia.yidian.ui.settings;

import com.jalrelia.yidian.ui.widgets.SimpleDialog;

final class StopSyncButtonListener implements SimpleDialog.ButtonListener
{

	final LocalDBListFragment fragment;

	StopSyncButtonListener(LocalDBListFragment localdblistfragment)
	{
		fragment = localdblistfragment;
	}

	@Override
	public void onLeftClick()
	{
		fragment.stopSync();
		fragment.dismissStopSyncDialog();
		fragment.reloadData();
	}

	@Override
	public void onRightClick()
	{
		fragment.dismissStopSyncDialog();
		if (fragment.syncTask != null)
		{
			fragment.showSyncingDialog();
		}
	}

}
