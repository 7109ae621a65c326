/*
 * Runs the home-screen news widget: it binds each widget's list to WidgetRemoteViewsService, wires
 * the refresh button and row clicks back to this provider as broadcasts, and schedules an hourly
 * alarm aimed at AlarmManagerBroadcastReceiver. When the first widget is added, updates start at
 * once if the session has an account with a positive userId; otherwise an AccountCreatedReceiver
 * is registered and starts them after a successful account-creation broadcast. A refresh click
 * hides the button and shows the progress bar, and WidgetContentUpdateService swaps them back when
 * its fetch finishes. All of them share the static RemoteViews held by WidgetRemoteViewsService,
 * so each change to it carries into later pushes.
 */
package com.jalrelia.yidian.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.SessionManager;
import unnamed.UserAccount;

public class ParticleAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = ParticleAppWidgetProvider.class.getSimpleName();
    /**
     * Listens for the "com.yidian.create_account" broadcast registered in onEnabled, and starts
     * updates with the appContext stored there rather than the context passed to onReceive.
     */
    final class AccountCreatedReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only an explicit true "success" extra starts updates; a missing extra defaults
				// to false and the broadcast is ignored.
				if (intent.getBooleanExtra("success", false)) {
					startPeriodicUpdates(appContext);
				}
			}
		}
    }

    /**
     * Kept static so that a later onEnabled can find and unregister the previous instance before
     * registering a new one.
     */
    private static AccountCreatedReceiver accountReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        // The refresh button's PendingIntent, set in onUpdate, carries this action.
        if ("automaticWidgetSyncButtonClick".equals(action)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			//alarm manager
        	Intent myIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        	// An explicit broadcast to the same receiver class that the hourly alarm targets.
        	myIntent.setAction("updateWidgetBroadcast");
        	context.sendBroadcast(myIntent);
        	
        	EventReporter.reportEvent(EventReporter.EventName.refreshWidget, null);
        	AnalyticsTracker.trackRefreshWidget();
        	
			// Changes the shared static RemoteViews, so the hidden button and visible spinner stay
			// in every later push until the update service resets them.
			RemoteViews remoteViews = WidgetRemoteViewsService.remoteViews;
			ComponentName widgetComponent = new ComponentName(context, ParticleAppWidgetProvider.class);
			
			remoteViews.setViewVisibility(R.id.btnUpdate, View.GONE);
			remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
			// Pushing by component updates every instance of this provider at once.
			appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
		} else if (".widget.UPDATE_ALL".equals(action)) {
			// no action for full update requests
        } else if ("open.doc".equals(action)) {
            // Row clicks reach this branch through the template set in onUpdate; the document id
            // and title are read from the extras the clicked row adds.
            String willOpenId = intent.getStringExtra("will.open.id");
            String title= intent.getStringExtra("title");
            
            Intent nextIntent = new Intent(HipuApplication.getInstance(), GalriRenActivity.class);
            
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextIntent.putExtra("docid", willOpenId);
			nextIntent.putExtra("title", title);
			nextIntent.putExtra("actionBarTitle", HipuApplication.getInstance().getString(R.string.main_page_channel));
			nextIntent.putExtra("source_type", 19);
			nextIntent.putExtra("action_source", EventReporter.ActionSource.WIDGET);
			
			// Add the next Intent to the launch stack.
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
			// Builds the back stack from the parent declared for GalriRenActivity, so Back leads
			// to that parent instead of out of the app.
			taskStackBuilder.addParentStack(GalriRenActivity.class);
			taskStackBuilder.addNextIntent(nextIntent);
			taskStackBuilder.startActivities();
        }
        // Still called for every action, so the framework can route the standard widget broadcasts
        // to onUpdate, onEnabled, onDisabled and onDeleted.
        super.onReceive(context, intent);
    }

	/**
	 * For each widget id it sets the list adapter and empty view, the refresh click and the
	 * row-click template, then pushes the shared RemoteViews to that id.
	 */
	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { 
		// Perform this loop procedure for each App Widget that belongs to this provider 
		for (int i=0; i<appWidgetIds.length; i++) { 
			int appWidgetId = appWidgetIds[i]; 
			
			// Create an Intent to launch WidgetRemoteViewsService
			Intent svcIntent = new Intent(context, WidgetRemoteViewsService.class); 
			
			// Add appWidgetId as extra to the intent
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); 

			RemoteViews remoteViews = WidgetRemoteViewsService.remoteViews;
			
				remoteViews.setRemoteAdapter(appWidgetId, R.id.appWidgetListView, svcIntent); 
				remoteViews.setEmptyView(R.id.appWidgetListView, R.id.widget_empty_text);    
		
			//fetch news when update is clicked
			
            Intent intent = new Intent(context, getClass());
            intent.setAction("automaticWidgetSyncButtonClick");
            // The intent, request code 0 and flags 0 are the same on every pass, so all widgets
            // share one refresh PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.btnUpdate, pendingIntent);
			
			// template for list row clicks
			Intent clickIntent = new Intent(context, ParticleAppWidgetProvider.class);
			clickIntent.setAction("open.doc");
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			// Intent equality ignores extras, so with request code 0 every widget id maps to one
			// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras on each pass, leaving the
			// id from the last pass.
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.appWidgetListView, clickPendingIntent);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);  
		} 
		super.onUpdate(context, appWidgetManager, appWidgetIds); 
	}

	@Override public void onDeleted(Context context, int[] appWidgetIds) { 
		super.onDeleted(context, appWidgetIds); 
	}

	/**
	 * Runs when the last instance is removed. The intent has the same component, no action,
	 * request code 0 and flags 0 as in startPeriodicUpdates, so it matches the scheduled
	 * PendingIntent and cancel stops the repeating alarm.
	 */
	@Override public void onDisabled(Context context) { 
		Intent myIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		super.onDisabled(context); 
		
		EventReporter.reportEvent(EventReporter.EventName.disableWidget, null);
		AnalyticsTracker.trackDisableWidget();
	}
	
	/**
	 * Set only on the path where no account exists yet, and read later by AccountCreatedReceiver.
	 */
	private static Context appContext;

	/**
	 * Runs when the first instance is added. A null account or a userId of 0 or less takes the
	 * waiting path.
	 */
	@Override public void onEnabled(Context context) { 
		super.onEnabled(context); 
		UserAccount account = SessionManager.getInstance().getAccount();
		if (account != null && account.userId > 0) {
			startPeriodicUpdates(context);
			
		} else {
			appContext = context;
			// Unregisters a receiver left over from an earlier onEnabled, so only one is
			// registered on the application context at a time.
			if (accountReceiver != null && accountReceiver != null) {
				HipuApplication.getInstance().unregisterReceiver(accountReceiver);
				accountReceiver = null;
			}
			accountReceiver = new AccountCreatedReceiver();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.yidian.create_account");
	        HipuApplication.getInstance().registerReceiver(accountReceiver, filter);
	        
	        HipuApplication.startHipuService(context);
		}
		
		EventReporter.reportEvent(EventReporter.EventName.enableWidget, null);
		AnalyticsTracker.trackEnableWidget();
	}

	private static boolean alarmScheduled = false;
	
	/**
	 * The first alarm fires 30 s after now (1000 * 30 = 30,000 ms) and then about hourly; RTC does
	 * not wake the device, so an alarm due during sleep is delivered at the next wake. The service
	 * start fetches news once right away instead of waiting for the alarm.
	 */
	private static void startPeriodicUpdates(Context context) {
		alarmScheduled = true;
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,
				AlarmManagerBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + 1000 * 30,
				AlarmManager.INTERVAL_HOUR, pendingIntent);
		
		//Update widget news once
		Intent serviceIntent = new Intent(context, WidgetContentUpdateService.class);
		context.startService(serviceIntent);
	}
    
}
