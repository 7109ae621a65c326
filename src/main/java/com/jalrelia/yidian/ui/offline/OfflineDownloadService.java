package com.jalrelia.yidian.ui.offline;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.NewsItem2;
import unnamed.NewsLoader;
import unnamed.OfflineCache;
import unnamed.OfflineDownloader;
import unnamed.PreferenceUtils;

/**
 * Downloads the chosen channels for offline reading: each channel's list, the full content of its
 * documents and, when asked, their images. Started by OfflineDownloadActivity (bound) or by the
 * daily alarm (extra autoDownload=true), which downloads the channels selected in OfflineCache.
 */
public class OfflineDownloadService extends Service {
	public boolean running = false;
	private volatile boolean cancelled = false;
	private volatile ProgressListener progressListener = null;
	private final ServiceBinder binder = new ServiceBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ProgressListener {
		void onProgress(String channelId, int percent);

		void onComplete();

		void onError(String message);
	}

	public static class DownloadRequest {
		final boolean withImages;
		final List<String> idList;

		public DownloadRequest(boolean withImages, List<String> idList, boolean auto) {
			this.withImages = withImages;
			this.idList = idList;
		}
	}

	public class ServiceBinder extends Binder {
		public OfflineDownloadService service = OfflineDownloadService.this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("autoDownload", false) && !running) {
			List<String> idList = new ArrayList<>();
			for (OfflineCache.OfflineChannel channel : OfflineCache.getInstance().channels) {
				if (channel.fixed) {
					idList.add(channel.channelId);
				}
			}
			start(new DownloadRequest(PreferenceUtils.getBoolean("offline_with_image2", true), idList, true));
		}
		return START_NOT_STICKY;
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public void start(final DownloadRequest request) {
		if (running) {
			return;
		}
		running = true;
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int done = 0;
				for (String channelId : request.idList) {
					if (cancelled) {
						break;
					}
					if (downloadChannel(channelId, request.withImages)) {
						done++;
					}
				}
				finish(cancelled ? null : done > 0 || request.idList.isEmpty() ? "" : getString(R.string.offline_download_failed));
			}
		}, "offline-download").start();
	}

	/** Downloads one channel; its progress runs 0-30 (list), 30-60 (contents), 60-100 (images). */
	boolean downloadChannel(final String channelId, boolean withImages) {
		List<NewsItem2> list = NewsLoader.fetchChannelNews(channelId);
		if (list == null || cancelled) {
			return false;
		}
		postProgress(channelId, 30);
		List<NewsItem2> docs = list.isEmpty() ? list : NewsLoader.fetchDocumentDetails(list);
		if (docs == null || cancelled) {
			return false;
		}
		postProgress(channelId, 60);
		if (withImages) {
			OfflineDownloader downloader = new OfflineDownloader();
			int total = 0;
			for (NewsItem2 doc : docs) {
				List<String> urls = NewsLoader.downloadImages(doc, downloader, channelId);
				if (urls != null) {
					total += urls.size();
				}
			}
			final int imageCount = total;
			final AtomicInteger pending = new AtomicInteger(total);
			downloader.listener = new OfflineDownloader.ResultListener() {
				@Override
				public void onResult(String docId, String refId, boolean success) {
					int left = cancelled ? 0 : pending.decrementAndGet();
					if (cancelled) {
						pending.set(0);
					}
					postProgress(channelId, 60 + 40 * (imageCount - left) / imageCount);
				}
			};
			if (total > 0) {
				downloader.submitAll();
				downloader.awaitDrain(new OfflineDownloader.PendingCounter() {
					@Override
					public int getPendingCount() {
						return pending.get();
					}
				});
			}
		}
		postProgress(channelId, 100);
		return true;
	}

	private void postProgress(final String channelId, final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressListener listener = progressListener;
				if (listener != null && running) {
					listener.onProgress(channelId, percent);
				}
			}
		});
	}

	/** error: null when cancelled (nothing reported), "" on success, else the message. */
	private void finish(final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				running = false;
				ProgressListener listener = progressListener;
				if (listener != null && error != null) {
					if (error.length() == 0) {
						listener.onComplete();
					} else {
						listener.onError(error);
					}
				}
				stopSelf();
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}

	public void stopDownload() {
		cancel();
		stopSelf();
	}
}
