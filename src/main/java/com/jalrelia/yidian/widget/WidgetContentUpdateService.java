/*
 * Fetches the news list through NewsListApi, stores the news items that are new through
 * WidgetContentProvider, and refreshes every instance of the widget. On success it swaps the
 * refresh button and progress bar back from the state set by the provider's click handler and
 * adjusts the list scroll. If any rows were inserted, it rebinds each widget's adapter and
 * row-click template the same way onUpdate does, signals a data change and trims the table to 30
 * rows. On failure it only restores the button and scrolls the list to the top. All pushes use the
 * static RemoteViews shared with the provider.
 */
package com.jalrelia.yidian.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;
import unnamed.NewsListApi;

public class WidgetContentUpdateService extends IntentService {
	
	private final static String TAG = WidgetContentUpdateService.class.getSimpleName();

	public WidgetContentUpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The intent's content is not read, so every start runs the same fetch.
		NewsListApi.fetchNewsList(new NewsListApi.NewsListCallback() {
			
			@Override
			public void onSuccess(JSONObject jObj) {
				// The number of rows inserted: 0 for an error status, an empty result, or items
				// that were all skipped or already stored.
				int resultSuccess = insertNewsFromJson(jObj);
	            
				if(true){
					RemoteViews remoteViews= WidgetRemoteViewsService.remoteViews;
	                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(HipuApplication.getInstance());
	                ComponentName widgetComponent = new ComponentName(HipuApplication.getInstance(), ParticleAppWidgetProvider.class);                
	                
	                remoteViews.setViewVisibility(R.id.btnUpdate, View.VISIBLE);
	                remoteViews.setViewVisibility(R.id.progressBar,View.GONE);
	                
	                //put on scroll Y =0
	                if(resultSuccess == 0) 
	                	remoteViews.setRelativeScrollPosition(R.id.appWidgetListView, 0);
	                else
	                	remoteViews.setRelativeScrollPosition(R.id.appWidgetListView, -20);
	                
	                // Before this push, the list goes to the top when nothing new arrived;
	                // otherwise it moves 20 items back from its current position.
	                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
				}
				// Only new rows trigger the rebind and notifyAppWidgetViewDataChanged, which makes
				// the list's factory reload from the provider; the delete afterwards keeps only
				// the 30 newest rows.
				if (resultSuccess > 0) {
					HipuApplication application=HipuApplication.getInstance();
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);
					ComponentName widgetComponent = new ComponentName(application, ParticleAppWidgetProvider.class);
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
					for (int appWidgetId : appWidgetIds) {
						Intent svcIntent = new Intent(application, WidgetRemoteViewsService.class); 
						
						svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); 
						
						RemoteViews remoteViews = WidgetRemoteViewsService.remoteViews;
						
							remoteViews.setRemoteAdapter(appWidgetId, R.id.appWidgetListView, svcIntent); 
							remoteViews.setEmptyView(R.id.appWidgetListView, R.id.widget_empty_text);    
					
						//Required to open intent on onClick event
						Intent clickIntent = new Intent(application, ParticleAppWidgetProvider.class);
						clickIntent.setAction("open.doc");
						clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						
						PendingIntent clickPendingIntent = PendingIntent.getBroadcast(application, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setPendingIntentTemplate(R.id.appWidgetListView, clickPendingIntent);
							appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
						appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appWidgetListView);
					}
					
					//keep at most 30 rows
					getContentResolver().delete(WidgetContentProvider.CONTENT_URI, null, null);
				}
				
			}
			
			@Override
			public void onFailure() {
				// Restores the button and spinner even though nothing was stored, so a failed
				// refresh does not leave the widget showing progress.
				RemoteViews remoteViews= WidgetRemoteViewsService.remoteViews;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(HipuApplication.getInstance());
                ComponentName widgetComponent = new ComponentName(HipuApplication.getInstance(), ParticleAppWidgetProvider.class);                
                
                remoteViews.setViewVisibility(R.id.btnUpdate, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar,View.GONE);
                
                //put on scroll Y =0
                	remoteViews.setRelativeScrollPosition(R.id.appWidgetListView, 0);
                
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
			}
		});
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not used
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	final int insertNewsFromJson(JSONObject jObj) {
		// The response must have status "success" (case ignored) and code 0. A missing code
		// defaults to -1 and is rejected.
		if (!"success".equalsIgnoreCase(JsonUtil.optString(jObj, "status"))
				|| 0 != JsonUtil.optInt(jObj, "code", -1)) {
			return 0;
		}
		int count = 0;
		try {
			// getJSONArray throws if "result" is missing or not an array, and the outer catch then
			// returns 0.
			JSONArray companyArray = jObj.getJSONArray("result");
			if (companyArray == null || companyArray.length() == 0) {
				return 0;
			}
			ContentResolver resolver=getContentResolver();
			// Runs from the last item to the first, so the first item is inserted last and gets
			// the highest _id and the latest dateLong; [A, B, C] is stored as C, B, A.
			for (int i = companyArray.length() - 1; i >= 0; --i) {
				JSONObject content = companyArray.getJSONObject(i);
				// ensure content type
				if (!"news".equalsIgnoreCase(content.optString("ctype"))) {
					continue;
				}
				String docId = content.optString("docid");
				if(TextUtils.isEmpty(docId)) continue;
				
				String where = "docId = ?";
				// Checks for a duplicate by docId before inserting, so fetching the same item
				// again adds no row and does not raise the count.
				Cursor result= resolver.query(WidgetContentProvider.CONTENT_URI, null, where, new String[] { docId }, null);
				int docPresent=result.getCount();
				result.close();
				
				if(docPresent != 0) //already present
					continue;
				

				ContentValues newValues = new ContentValues();
				try {
					// getString throws when title, image or date is missing; the inner catch then
					// skips only that item and the loop goes on.
					newValues.put("title", content.getString("title"));
					newValues.put("imageId", content.getString("image"));
					newValues.put("docId", docId);
					newValues.put("date", content.getString("date"));
					newValues.put("dateLong", getDateLong());
					newValues.put("more", content.toString());
					
					resolver.insert(WidgetContentProvider.CONTENT_URI, newValues);
					++count;
					
				} 
				catch (JSONException je) {
					// ignore, continue loading the rest of
					// items
				}
			} // end of for
			return count;

			} 
		catch (Exception e) {
			// Any other exception ends the loop early. Rows already inserted stay, and the count
			// includes them.
			return count;
		}

		
	}
	
	/**
	 * Gives each row its dateLong. With dateTakenIn null, the value is the current time in epoch
	 * milliseconds.
	 */
	private static long getDateLong() {
	    String dateTakenIn = null;

	    Date date;
	    if (TextUtils.isEmpty(dateTakenIn)) {
	        date = new Date(System.currentTimeMillis());
	    } else {
	    	 SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd' 'HH:mm:ss" );
	        try {
	            date = sdf.parse(dateTakenIn);
	        }
	        catch (Exception ex) {
	            date = new Date(System.currentTimeMillis());
	        }
	    }

	    return date.getTime();
	}
	
}
