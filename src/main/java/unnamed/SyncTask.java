/*
 * Pulls news documents of one sync type from the server page by page and mirrors them into local
 * storage, reporting start, cancel or completion through callbacks posted on the given handler.
 * Each page is requested from the last saved sync timestamp for the type, and that timestamp is
 * saved after each successful page, so a sync that stops early resumes from the last saved page.
 * Type 10 has its own timestamp key and request flag; every other type shares the normal key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jalrelia.yidian.HipuApplication;

import java.security.InvalidParameterException;
import java.util.LinkedList;

public final class SyncTask implements Runnable {

	public static interface SyncListener {
		void onStart();

		void onCancel();

		void onComplete();
	}

	private Handler mainHandler;
	SyncListener listener;
	// sync request parameter
	private int syncType;
	// flow control
	private boolean running = true;
	/**
	 * Volatile so that another thread can cancel; it is checked only between pages, so a page
	 * already in flight still finishes.
	 */
	public volatile boolean cancelled = false;

	public SyncTask(Handler handler, SyncListener listener, int syncType) {
		if (handler == null) {
			// A handler is required because every listener callback is posted through it.
			throw new InvalidParameterException();
		}
		this.mainHandler = handler;
		this.listener = listener;
		this.syncType = syncType;
	}

	public static long getLastSyncTime(int type) {
		SharedPreferences pref = HipuApplication.getInstance().getSharedPreferences("sync_record_file",
				Context.MODE_PRIVATE);
		// A stored value of 0, which is also the default, means this type has never synced.
		if (type == 10) {
			return pref.getLong("sync_joke_last_time_stamp", 0);
		} else {
			return pref.getLong("sync_normal_last_time_stamp", 0);
		}
	}

	public static void saveLastSyncTime(long time, int type) {
		SharedPreferences pref = HipuApplication.getInstance().getSharedPreferences("sync_record_file",
				Context.MODE_PRIVATE);
		if (type == 10) {
			pref.edit().putLong("sync_joke_last_time_stamp", time).commit();
		} else {
			pref.edit().putLong("sync_normal_last_time_stamp", time).commit();
		}
	}

	@Override
	public final void run() {
		if (this.listener != null) {
			// enqueue callback
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}

		mainLoop:
		while (running && !cancelled) { // main loop
			// prepare request params
			GetLikeRequest likeRequest = new GetLikeRequest((byte) 0);
			long ts = getLastSyncTime(syncType);
			int type = syncType;
			likeRequest.request.putParam("last_ts", ts);
			likeRequest.request.putParam("count", 100);
			likeRequest.request.putParam("doc_type", "news");
			likeRequest.request
					.putParam("fields",
							"title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");
			likeRequest.request.putParam("preload", false);
			if (type == 10) {
				likeRequest.request.putParam("dtype", type);
			}
			// The do-while acts as a breakable block: a thrown exception or an unsuccessful
			// response breaks out to cancelled = true, which ends the sync as cancelled.
			do { // errors break out and cancel the sync
				try {
					likeRequest.execute();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if (!likeRequest.response.success) {
					break;
				}

				// first sync: clear local docs of this type
				if (getLastSyncTime(syncType) == 0) {
					if (syncType == 10) {
						NewsFetcher.clearJokeDocs();
					} else {
						NewsFetcher.clearNormalDocs();
					}
				}

				saveLastSyncTime(likeRequest.timestamp, syncType);
				LinkedList<NewsItem> syncDocs = likeRequest.likers;
				if (syncDocs != null && !syncDocs.isEmpty()) {
					// delete them from local database firstly if
					// they've been deleted on server!
					LinkedList<NewsItem> finalDocs = new LinkedList<NewsItem>();
					for (NewsItem d : syncDocs) {
						// it should be deleted from local db!
						if (d.deleteTime != null) {
							NewsFetcher.deleteDoc(d.docId, d.channelId);
						} else {
							finalDocs.add(d);
						}
					}
					// save result
					NewsFetcher.saveDocs(finalDocs);
				} else {
					// break main loop
					running = false;
				}

				// Jumps to the outer loop test and skips cancelled = true: after an empty page
				// running is false and the sync completes; otherwise the next page is fetched from
				// the newly saved timestamp.
				continue mainLoop;
			} while (true);
			cancelled = true;
		}
		if (listener != null) {
			if (cancelled) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCancel();
					}
				});
			} else { // completed, invoke complete callback
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
			}
		}
	}

}
