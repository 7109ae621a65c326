package com.jalrelia.yidian.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the widget's hourly alarm and of its refresh button: fetches the widget's news once.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, WidgetContentUpdateService.class));
	}
}
