/*
 * One gallery page: a zoomable image with a progress ring and a failure label. setImageUrl
 * normalizes the URL, shows a full-size cached file if one decodes, or else a cached thumbnail or
 * a placeholder. It then submits an ImageLoadTask to the ThreadPoolManager executor, whose result
 * replaces the image once decoded. The pager adapters call cancelLoading when discarding the page,
 * and onSave asks getImageFileName which local file is on screen.
 */
package com.jalrelia.yidian.ui.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.pinch2zoom.GestureImageView;
import com.jalrelia.yidian.ui.widgets.CircleProgress;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.FileDownloadTask;
import unnamed.FileStorageUtil;
import unnamed.ImageDatabase;
import unnamed.MemoryBitmapCache;
import unnamed.ThreadPoolManager;

public class SlideViewItem extends FrameLayout {

	GestureImageView imageView = null;
	TextView failedView = null;
	CircleProgress progressView = null;
	String imageUrl = null;
	/**
	 * Set only when setImageUrl wraps a bare URL; otherwise it stays null and the thumbnail lookup
	 * receives null.
	 */
	String originalUrl = null;
	boolean cancelled = false;
	/**
	 * Becomes true when the variant-6 thumbnail file decodes; while true, the progress ring and
	 * the failure label stay hidden.
	 */
	boolean hasCachedThumb = false;
	/**
	 * Becomes true once a full-size file decodes; getImageFileName then prefers localPath over the
	 * thumbnail.
	 */
	boolean hasFullImage = false;
	String localPath = null;
	String cachedPlaceholderPath = null;
	ImageLoadTask loadTask = null;
	String cacheDir = null;
	/**
	 * The creator sets this before setImageUrl; it matters only when no thumbnail was found.
	 */
	boolean showPlaceholder = false;

	public SlideViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public SlideViewItem(Context context) {
		this(context, null);
	}

	public SlideViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		setBackgroundColor(Color.TRANSPARENT);
		View child = LayoutInflater.from(getContext()).inflate(R.layout.slide_view_item, this, true);
		this.imageView = (GestureImageView) child.findViewById(R.id.image);
		this.failedView = (TextView) child.findViewById(R.id.txtFailed);
		this.progressView = (CircleProgress) child.findViewById(R.id.progress);
		// Internal files directory by default. With external storage mounted, the external dir is
		// used if it exists, else "/sdcard/.newsapp" if that exists.
		cacheDir = getContext().getFilesDir().getAbsolutePath();

		if (FileStorageUtil.isExternalMounted()) {
			String downloaddir = FileStorageUtil.getExternalDirPath();
			File dir = new File(downloaddir);
			if (!dir.exists()) {
				File dir2 = new File("/sdcard/.newsapp");
				if (dir2.exists())
					cacheDir = "/sdcard/.newsapp";
			} else
				cacheDir = downloaddir;
		}
	}

	public GestureImageView getImageView() {
		return this.imageView;
	}

	public String getImageFileName() {
		if (hasFullImage)
			return localPath;

		if (hasCachedThumb)
			return cachedPlaceholderPath;

		return null;
	}

	@TargetApi(11)
	public void setImageUrl(String url) {
		// A value that neither contains the image.php base nor starts with http: is passed as the
		// url= parameter of that base, and the bare value is kept in originalUrl.
		if (!url.contains("http://img.newsimages.example/image.php?") && !url.startsWith("http:")) {
			originalUrl = url;
			url = "http://img.newsimages.example/image.php?url=" + url;
		}

		imageUrl = url;

		localPath = FileStorageUtil.getImageFilePath(imageUrl, 0);
		// The download path is moved from the external dir to cacheDir; under /data/data the
		// "/image/" segment is dropped as well.
		localPath = localPath.replace(FileStorageUtil.getExternalDirPath(), cacheDir);
		if (localPath.startsWith("/data/data"))
			localPath = localPath.replace("/image/", "/");

		Bitmap bmp = decodeSampledBitmap(localPath);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			hasFullImage = true;
		} else {
			cachedPlaceholderPath = FileStorageUtil.getImageFilePath(originalUrl, 6);
			Bitmap bmp2 = decodeSampledBitmap(cachedPlaceholderPath);
			if (bmp2 != null) {
				hasCachedThumb = true;
				imageView.setImageBitmap(bmp2);
			}

			// A full-size cached file skips this branch entirely. Otherwise a download starts,
			// even when a thumbnail is already shown.
			loadTask = new ImageLoadTask();

			if (!hasCachedThumb) {
				if (showPlaceholder) {
					boolean loadedPlaceholder = false;
					String placeholderImage = FileStorageUtil.suffixFileName(imageUrl, 7);
					Bitmap placeholder = MemoryBitmapCache.getInstance().getBitmap(placeholderImage);

					if (placeholder == null) {
						byte[] placeholderStream = ImageDatabase.loadImage(placeholderImage);
						if (placeholderStream != null && placeholderStream.length > 0) {
							placeholder = BitmapFactory.decodeByteArray(placeholderStream, 0, placeholderStream.length);
							loadedPlaceholder = placeholder != null;
						}
					} else {
						loadedPlaceholder = true;
					}

					if (loadedPlaceholder)
						imageView.setPlaceHolderImage(placeholder);
				}

				this.progressView.setVisibility(View.VISIBLE);
			}

			// A rejected submission (pool full) is ignored, so the page keeps whatever it already
			// shows.
			try {
				ThreadPoolExecutor executor = ThreadPoolManager.getInstance().executor;
				loadTask.executeOnExecutor(executor, imageUrl, localPath);
			} catch (RejectedExecutionException e) {
			}
		}
	}

	/**
	 * Clears the image, marks the page cancelled and cancels the task with interruption allowed.
	 */
	public final void cancelLoading() {
		if (imageView != null)
			imageView.setImageResource(-1);
		cancelled = true;
		if (loadTask != null)
			loadTask.cancel(true);
	}
	
	/**
	 * Halves the longer side until it is at most 2048, doubling the sample size each time. For a
	 * 5000x3000 file: 5000, 2500, 1250, giving a scale of 4 and roughly a 1250x750 bitmap. Returns
	 * null for a missing file or any decode error, including OutOfMemoryError.
	 */
	static Bitmap decodeSampledBitmap(String cachedPath) {
		Bitmap original = null;
		File file = new File(cachedPath);

		if (file.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cachedPath, options);

				int size = Math.max(options.outWidth, options.outHeight);
				int nDemension = 2048;
				int nScale = 1;

				while (size > nDemension) {
					size >>= 1;
					nScale <<= 1;
				}

				options.inJustDecodeBounds = false;
				options.inSampleSize = nScale;
				original = BitmapFactory.decodeFile(cachedPath, options);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return original;
	}
	
	/**
	 * The path returned by the download becomes localPath, and the view changes are posted to the
	 * UI thread. The failure label appears only when the file is missing or will not decode and no
	 * thumbnail is on screen.
	 */
	final class ImageLoadTask extends FileDownloadTask {

		@Override
		protected void onPostExecute(String result) {
			String path = (String) result;
			if (!isCancelled()) {
				SlideViewItem.this.localPath = path;
				progressView.post(new Runnable() {

					@Override
					public void run() {
						progressView.setVisibility(View.GONE);
					}
				});
				post(new Runnable() {

					@Override
					public void run() {
						if (localPath != null && new File(localPath).exists()) {
							Bitmap image = decodeSampledBitmap(localPath);
							if (image != null) {
								hasFullImage = true;
								imageView.setImageResource(-1);
								imageView.setImageBitmap(image);
							} else {
								if (!hasCachedThumb)
									failedView.setVisibility(View.VISIBLE);
							}

						} else if (!hasCachedThumb)
							failedView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		
		@Override
		protected void onPreExecute() {
			// A thumbnail already on screen hides the ring before the download runs.
			super.onPreExecute();
			if (hasCachedThumb)
				progressView.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The first progress value is parsed as an integer for the ring, and only while no
			// thumbnail is shown.
			String[] progress = (String[]) values;
			if (!isCancelled())
				if (!hasCachedThumb)
					progressView.setProgress(Integer.parseInt(progress[0]));
		}
	}

	

}
