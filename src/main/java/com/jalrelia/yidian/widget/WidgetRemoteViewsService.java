/*
 * Supplies the widget list's item views by creating a WidgetRemoteViewsFactory, and holds the
 * single static widget_layout RemoteViews shared by the provider and the update service.
 */
package com.jalrelia.yidian.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import unnamed.WidgetRemoteViewsFactory;

public class WidgetRemoteViewsService extends RemoteViewsService {
	
	/**
	 * Built when the class loads, using HipuApplication.getInstance(); every later change builds
	 * up on this one object.
	 */
	static RemoteViews remoteViews= new RemoteViews(HipuApplication.getInstance().getPackageName(), R.layout.widget_layout) ;  
	

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetRemoteViewsFactory(getApplicationContext());
	}
}
