/*
 * Full-screen image gallery. onCreate reads the launch extras and resolves the image URLs: from
 * the extras, from the news item's own list, or by scraping them from its content. It then picks
 * one of two ViewPager adapters. With the "dataSource" flag, NewsPagerAdapter pages through the
 * shared NewsList held by SessionManager and requests further pages as the user nears the end;
 * otherwise UrlPagerAdapter pages over imageUrls, with url as the fallback. Page changes keep
 * currentIndex, the "n/total" indicator and SessionManager.lastPosition in step, and onShare and
 * onSave read the current position to act on the visible image.
 */
package com.jalrelia.yidian.ui.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.EventReporter;
import unnamed.EventReporter.ActionSource;
import unnamed.FileStorageUtil;
import unnamed.ImageFileUtil;
import unnamed.NewsItem2;
import unnamed.NewsList;
import unnamed.NewsList.ResultListener;
import unnamed.NewsShareInfo;
import unnamed.NewsShareInfo.ShareType;
import unnamed.SessionManager;
import unnamed.ThreadPoolManager;
import unnamed.ToastUtil;
import unnamed.UserActionLogger;
import unnamed.AnalyticsTracker;

public class SlideViewActivity extends HipuBaseActivity implements View.OnClickListener {

	/**
	 * Fallback image URL for positions that imageUrls does not cover. Whenever news is non-null,
	 * onCreate calls startsWith on it, so a caller passing news must pass url too.
	 */
	String url = null;
	/**
	 * Fixed at launch by the "dataSource" extra; true means pages come from the shared NewsList
	 * rather than from a URL list.
	 */
	private boolean fromDataSource;

	NewsItem2 news = null;
	String shareText = null;

	ProgressBar progressBar = null;
	/**
	 * Whether the control bar is shown; onClick flips it on every image tap.
	 */
	Boolean controlsVisible = true;
	RelativeLayout functionContainer = null;
	TextView indexIndicator = null;
	TextView titleText = null;
	boolean mediaMode, firstPos, lastPos;
	/**
	 * Visible page position, updated by the page-change listener; onSave matches it against each
	 * page's tag.
	 */
	int currentIndex = 0;
	ViewPager pager = null;
	private PagerAdapter pagerAdapter;
	/**
	 * Page total for the indicator and for UrlPagerAdapter.getCount. In URL mode onCreate never
	 * leaves it below 1, so there is always a page for url; in data-source mode it is the news
	 * list size and is refreshed by NewsPagerAdapter.onResult.
	 */
	int imageCount = 1;
	/**
	 * Requested first page; onCreate clamps it to imageCount - 1.
	 */
	int startIndex = 0;
	List<String> imageUrls = null;
	private View maskView;
	ArrayList<String> docIds = null;
	private ActionSource actionSource;
	private String channelId;
	private String channelName;
	private int sourceType;
	private String currentUrl;
	private String subChannelName;

	float downX, downY;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		pageName = "uiImageSlide";
		super.onCreate(savedInstanceState);

		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideview_layout);

		pager = (ViewPager) findViewById(R.id.pager1);
		functionContainer = (RelativeLayout) findViewById(R.id.assist_function_container);
		indexIndicator = (TextView) findViewById(R.id.indexIndicator);
		titleText = (TextView) findViewById(R.id.txtTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		maskView = findViewById(R.id.mask);
		// Extras come from either start (url, news, index, actionSrc, sub channel) or buildIntent
		// (docid and image lists, index, actionSrc, channel id and name, source type); sourceType
		// is -1 when absent.
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		fromDataSource = intent.getBooleanExtra("dataSource", false);
		startIndex = intent.getIntExtra("index", 0);
		news = (NewsItem2) intent.getSerializableExtra("news");
		actionSource = (ActionSource) intent.getSerializableExtra("actionSrc");
		imageUrls = intent.getStringArrayListExtra("image_list");
		docIds = intent.getStringArrayListExtra("docid_list");
		channelId = intent.getStringExtra("channel_id");
		channelName = intent.getStringExtra("channel_name");
		sourceType = intent.getIntExtra("source_type", -1);
		subChannelName = intent.getStringExtra("sub_channel_name");

		// Only a non-empty list replaces the default count of 1.
		if (imageUrls != null && imageUrls.size() > 0)
			imageCount = imageUrls.size();

		// Shared pool that SlideViewItem submits downloads to. If it already exists, its queue is
		// emptied and its executor purged, which drops downloads still waiting from an earlier
		// gallery before this one adds its own.
		ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
		if (threadPoolManager.workQueue != null)
			threadPoolManager.workQueue.clear();
		else
			threadPoolManager.workQueue = new ArrayBlockingQueue<Runnable>(20);

		if (threadPoolManager.executor != null)
			threadPoolManager.executor.purge();
		else
			threadPoolManager.executor = new ThreadPoolExecutor(4, 4, 1200, TimeUnit.MILLISECONDS,
					threadPoolManager.workQueue);

		// The news item supplies images only when url is not an http: URL; its own image list
		// wins, otherwise URLs are scraped from its content.
		if (news != null && !url.startsWith("http:")) {
			if (news.imageUrls != null && news.imageUrls.size() > 0) {
				imageUrls = news.imageUrls;
				imageCount = imageUrls.size();
			} else {
				// extract image urls from the alt attributes of the article content
				String content = news.content;
				if (!TextUtils.isEmpty(content)) {
					// Content wrapped in a JSON object carries the body in its "content" field; if
					// parsing fails, the raw string is scanned instead.
					if (content.startsWith("{") && content.endsWith("}"))
						try {
							content = new JSONObject(content).optString("content", "");
						} catch (Exception e) {
						}

					// Each match runs from IMG_URL_START to the next quote followed by a space.
					// The query text between them is appended to a different image.php base, so
					// alt="<prefix>a=1&b=2" followed by a space yields "<new base>a=1&b=2", and
					// the scan resumes after that closing quote.
					imageUrls = new LinkedList<String>();
					String IMG_URL_START = "alt=\"http://image1.legacyimages.example/image.php?";
					String ITEM_END = "\" ";

					int nPos = 0, nPos2 = 0;
					while (true) {
						nPos = content.indexOf(IMG_URL_START, nPos);
						if (nPos < 0)
							break;

						nPos2 = content.indexOf(ITEM_END, nPos);
						if (nPos2 > 0) {
							String imageUrl = "http://img.newsimages.example/image.php?"
									+ content.substring(nPos + IMG_URL_START.length(), nPos2);
							imageUrls.add(imageUrl);
							nPos = nPos2 + ITEM_END.length();
						} else {
							break;
						}
					}

					// No matches still leaves a count of 1, so the pager shows the single url
					// page.
					if ((imageCount = imageUrls.size()) <= 0)
						imageCount = 1;
				}
			}
		}

		// Data-source mode ignores any URL list. The count becomes the shared list's current size,
		// which grows as NewsPagerAdapter loads more pages.
		if (fromDataSource) {
			NewsList newslist = SessionManager.getInstance().sceneController;
			pagerAdapter = new NewsPagerAdapter(newslist);
			imageCount = newslist.getNewsList().size();
		} else {
			pagerAdapter = new UrlPagerAdapter();
		}
		// With 5 images and an index of 9, the pager opens on position 4.
		if (startIndex > imageCount - 1) {
			startIndex = imageCount - 1;
		}
		currentIndex = startIndex;
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(startIndex);
		SessionManager.getInstance().lastPosition = startIndex;

		// The indicator is 1-based: position 0 of 5 shows "1/5".
		indexIndicator.setText(String.format("%d/%d", currentIndex + 1, imageCount));
		if (news != null) {
			titleText.setText(news.title);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexIndicator.setText(String.format("%d/%d", position + 1, imageCount));
				currentIndex = position;
				SessionManager.getInstance().lastPosition = currentIndex;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		if (fromDataSource)
			UserActionLogger.logEventWithSource("PageSlideView", "pic");
		else
			UserActionLogger.logEvent("PageSlideView");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// NewsPagerAdapter registered itself as a NewsList listener in its constructor. Removing
		// it here keeps later results from updating the views of this finished activity.
		if (pagerAdapter instanceof NewsPagerAdapter) {
			((NewsPagerAdapter) pagerAdapter).newsList.removeListener((NewsPagerAdapter) pagerAdapter);
		}
	}

	/**
	 * Handler for the on-screen back control: sets RESULT_OK and, for the BEAUTY source, reports a
	 * click on the news item before finishing.
	 */
	public void onBack(View v) {
		setResult(RESULT_OK);
		if (news != null) {
			if(actionSource == ActionSource.BEAUTY)
				EventReporter.reportDocClick(news.docId, null, null, null, actionSource, news.channelId, 0, 0, null, subChannelName);
		}

		finish();
	}

	@Override
	public void onBackPressed() {
		// For the hardware back key, sends the same BEAUTY report as onBack after the default
		// handling begins finishing the activity.
		super.onBackPressed();
		if (news != null) {
			if(actionSource == ActionSource.BEAUTY)
				EventReporter.reportDocClick(news.docId, null, null, null, actionSource, news.channelId, 0, 0, null, subChannelName);
		}
	}

	public void onShare(View v) {
		// The mask stays up while the share screen is open; onResume hides it again.
		maskView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, ShareAppActivity.class);
		// && binds tighter than ||, so this reads (fromDataSource && pagerAdapter != null) ||
		// actionSource == BEAUTY; that branch shares the visible image as TYPE_7, and the other
		// branch shares the news item.
		if (fromDataSource && pagerAdapter!=null||actionSource == ActionSource.BEAUTY) {
			NewsShareInfo shareData = new NewsShareInfo();
			shareData.shareType = ShareType.TYPE_7;
			shareData.channelId = "";
			shareData.body = "";
			String currentImageUrl = currentImageUrl();
			if(!TextUtils.isEmpty(currentImageUrl)){
				String fileName = null;
				if (currentImageUrl != null) {
					// URLs already on the image.php base or the static CDN prefix are used as they
					// are; others are wrapped by buildImageProxyUrl. The result is the key passed
					// to getImageFilePath to locate the downloaded file.
					String proxyUrl = currentImageUrl.startsWith("http://img.newsimages.example/image.php?")
							|| currentImageUrl.startsWith("http://static.appcdn.example") ? currentImageUrl
							: ImageFileUtil.buildImageProxyUrl(currentImageUrl);

					String filePath = FileStorageUtil.getImageFilePath(proxyUrl, 0);
					File file = new File(filePath);
					if (file.exists()) {
						// The cached file is copied to a fixed share name, and any earlier copy is
						// deleted first. imageUrl ends up null when either the cached file or the
						// copy is missing.
						fileName = String.format("%s/app_image_share.jpg", FileStorageUtil.getImageDir());
						File shareFile = new File(fileName);
						if(shareFile.exists())shareFile.delete();
						
						ImageFileUtil.copyToFile(filePath, fileName);

						File mmfile = new File(fileName);
						if (!mmfile.exists()) {
							fileName = null;
						}
					} else {
						fileName = null;
					}
				}

				shareData.imageUrl = fileName;
			}
			shareData.image = pager.getDrawingCache();
			shareData.shareUrl = ImageFileUtil.buildImageProxyUrl(currentImageUrl);
			intent.putExtra("shareData", shareData);
		} else {
			NewsShareInfo shareData = new NewsShareInfo(news);
			// Uses the visible page's URL from imageUrls, falling back to url when the list is
			// absent or too short.
			int index = pager.getCurrentItem();
			shareData.imageUrl = imageUrls != null && imageUrls.size() > index ? imageUrls.get(index) : url;

			intent.putExtra("shareData", shareData);
			if (news != null)
				EventReporter.reportDocShare(news.docId, news.sourceId, "newsContentView", news.channelId);
		}
		
        startActivity(intent);
        //进场动画
        overridePendingTransition(R.anim.slide_in_from_bot, 0);
	}

	/**
	 * Requires mounted external storage. Takes the best local file of the visible page (full
	 * image, else cached thumbnail), logs the save, copies it into DCIM under a timestamped name,
	 * and asks the media scanner to index it. Only UrlPagerAdapter tags pages with their position,
	 * so in data-source mode no page matches and nothing is copied.
	 */
	public void onSave(View v) {
		if (!FileStorageUtil.isExternalMounted()) {
			ToastUtil.showToast(R.string.sdcard_not_ready, false);
			return;
		}

		String fileName = null;

		// The pager holds only the pages it keeps alive around the current one, so its children
		// are searched by tag rather than indexed by position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View container = (View) pager.getChildAt(i);
			if (container.getTag() != null && ((Integer) container.getTag()).intValue() == currentIndex) {
				SlideViewItem imageView = (SlideViewItem) container;
				fileName = imageView.getImageFileName();
				break;
			}
		}

		if (fileName != null && new File(fileName).exists()) {
			ContentValues values = new ContentValues();
			// Data-source mode logs the current image URL with the "pic" source; otherwise it logs
			// the doc id and the visible page's URL. With no news item, the event is logged
			// without values.
			if (news != null){
				if(fromDataSource){
					String currentImageUrl = currentImageUrl();
					if(!TextUtils.isEmpty(currentImageUrl))
						values.put("imgUrl", currentImageUrl);
					values.put("actionSrc", "pic");
				}else{
					values.put("docid", news.docId);
					int index = pager.getCurrentItem();
					values.put("imgUrl", imageUrls != null && imageUrls.size() > index ? imageUrls.get(index) : url);
				}
			}
			UserActionLogger.logEventWithValues("saveImage", "slideView", values);

			// Date.getYear counts from 1900 and getMonth from 0. Fields after the year are
			// zero-padded to two digits, and two saves within one second get the same name.
			Date now = new Date();
			String filename = String.format("image_%d%02d%02d%02d%02d%02d", now.getYear(), now.getMonth(), now.getDate(),
					now.getHours(), now.getMinutes(), now.getSeconds());

			// If the external storage directory does not exist, the paths fall back to /sdcard;
			// the DCIM folder is created when missing.
			File sdCardDir = Environment.getExternalStorageDirectory();
			String targetFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ Environment.DIRECTORY_DCIM + "/" + filename + ".jpg";
			String targetDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ Environment.DIRECTORY_DCIM;

			if (!sdCardDir.exists()) {
				targetFilePath = "/sdcard/" + Environment.DIRECTORY_DCIM + "/" + filename + ".jpg";
				targetDirPath = "/sdcard/" + Environment.DIRECTORY_DCIM;
			}

			File targetFile = new File(targetFilePath);

			File targetDir = new File(targetDirPath);

			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}

			// Any copy error is printed and swallowed, so the scan broadcast and the success toast
			// happen only after a complete copy.
			try {
				SlideViewActivity.copyFile(fileName, targetFilePath);
				Uri localUri = Uri.fromFile(new File(targetFilePath));

				// The media-scanner broadcast makes the new JPEG visible to gallery apps.
				Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);

				sendBroadcast(localIntent);

				ToastUtil.showToast(getString(R.string.save_image_finish, targetFilePath), true);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the target (or leaves an existing one) before opening the source, so a missing
	 * source still leaves an empty target file. The output stream truncates the target and
	 * receives 2 KB chunks until read returns -1; the inner finally closes the output even when a
	 * write fails, and the outer finally closes the input.
	 */
	private static void copyFile(String fromFile, String toFile) throws Exception {
		File source = new File(fromFile);
		File target = new File(toFile);
		target.createNewFile();
		InputStream is = new FileInputStream(source);
		try {
			OutputStream os = new FileOutputStream(target);
			try {
				int lent = 0;
				byte[] buf = new byte[2048];
				while ((lent = is.read(buf)) > 0) {
					os.write(buf, 0, lent);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Both adapters register this on every page's image view. INVISIBLE hides the control bar but
	 * keeps its layout space.
	 */
	@Override
	public void onClick(View v) {
		if (controlsVisible) {
			functionContainer.setVisibility(View.INVISIBLE);

		} else {
			functionContainer.setVisibility(View.VISIBLE);
		}
		controlsVisible = !controlsVisible;
	}

	/**
	 * Opens the gallery in URL mode for one news item; index selects the first page and is clamped
	 * in onCreate.
	 */
	public static void start(Context context, String url, NewsItem2 news, int index, ActionSource actionSrc, String subChannelName) {
		Intent intent = new Intent(context, SlideViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("news", news);
		intent.putExtra("index", index);
		intent.putExtra("actionSrc", actionSrc);
		intent.putExtra("sub_channel_name", subChannelName);
		context.startActivity(intent);
	}
    
	/**
	 * Returns the intent instead of starting it. docIds and imageUrls are parallel:
	 * UrlPagerAdapter reads both at the same position. No "dataSource" or "url" extra is set, so
	 * the gallery runs in URL mode with url null.
	 */
	public static Intent buildIntent(Context context, ArrayList<String> docIds, ArrayList<String> imageUrls, int index, ActionSource actionSrc, 
			String channelId, String channelName, int sourceType, String subChannelName){
		Intent intent = new Intent(context, SlideViewActivity.class);
		intent.putStringArrayListExtra("docid_list", docIds);
		intent.putStringArrayListExtra("image_list", imageUrls);
		intent.putExtra("index", index);
		intent.putExtra("actionSrc", actionSrc);
		intent.putExtra("channel_id", channelId);
		intent.putExtra("channel_name", channelName);
		intent.putExtra("source_type", sourceType);
		intent.putExtra("sub_channel_name", subChannelName);
		return intent;
	}

	/**
	 * Mirrors the shared NewsList in its own items copy, one page per news item showing
	 * news.image. When a page within 4 items of the end is created, it requests the next page
	 * once; onResult refreshes the copy and the indicator.
	 */
	final class NewsPagerAdapter extends PagerAdapter implements ResultListener {

		private NewsList newsList = null;
		/**
		 * Snapshot of the shared list, replaced as a whole in onResult; createItemView and
		 * onResult both lock on it.
		 */
		private LinkedList<NewsItem2> items = new LinkedList<NewsItem2>();
		/**
		 * True from a loadNextPage call until the next onResult, so only one page request is
		 * outstanding at a time.
		 */
		private boolean loading = false;

		public NewsPagerAdapter(NewsList newsList) {
			this.newsList = newsList;
			this.newsList.addListener(this);
			items.addAll(this.newsList.getNewsList());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		private View createItemView(ViewGroup container, int position) {

			NewsItem2 news;
			synchronized (items) {
				news = items.get(position);
				// With 20 items, creating position 16 (16 + 4 >= 20) starts a load; position 15
				// does not.
				if (!loading && !newsList.isEndReached() && position + 4 >= items.size()) {
					newsList.loadNextPage();
					loading = true;
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			SlideViewItem itemView = new SlideViewItem(container.getContext());
			// Must be set before setImageUrl, which reads it when no cached thumbnail exists.
			itemView.showPlaceholder = true;
			itemView.getImageView().setOnClickListener(SlideViewActivity.this);
			container.addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			itemView.setImageUrl(news.image);
			return itemView;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}

		/**
		 * cancelLoading stops the page's download and clears its image before the view leaves the
		 * pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object item) {
			((SlideViewItem) item).cancelLoading();
			container.removeView((View) item);
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			return view == item;
		}

		/**
		 * Runs on every result, whether or not it succeeded. It recopies the list, updates
		 * imageCount and the indicator, and clears loading; notifyDataSetChanged runs outside the
		 * lock so the pager re-reads getCount.
		 */
		@Override
		public void onResult(int listType, boolean success, int errorCode, boolean loadmore) {

			synchronized (items) {
				items.clear();
				items.addAll(newsList.getNewsList());
				imageCount = items.size();
				indexIndicator.setText(String.format("%d/%d", currentIndex + 1, imageCount));
				this.loading = false;
				progressBar.setVisibility(View.GONE);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * One page per position below imageCount, each tagged with its position for onSave; the image
	 * is imageUrls[position] when the list covers it, else url. ViewPager creates neighbouring
	 * pages ahead of display, so the BEAUTY reports fire as pages are created rather than only
	 * when they are shown.
	 */
	final class UrlPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			String imageUrl = url;
			if (imageUrls != null && imageUrls.size() > position)
				imageUrl = imageUrls.get(position);
			// Holds the most recently created page's URL, which can belong to a neighbour rather
			// than the visible page.
			currentUrl = imageUrl;

			SlideViewItem itemView = new SlideViewItem(container.getContext());
			itemView.getImageView().setOnClickListener(SlideViewActivity.this);
			container.addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			itemView.setImageUrl(imageUrl);
			itemView.setTag(position);

			if(actionSource == ActionSource.BEAUTY){
				String docId = null;
				if(docIds != null && docIds.size() > position)
					docId = docIds.get(position);
				//打开时上报enter news
				EventReporter.reportEnterNews(docId, channelId, null, null,
						ActionSource.BEAUTY, null, sourceType, null, null, subChannelName);
				//进入时统计
				AnalyticsTracker.trackArticleView(ActionSource.BEAUTY, channelName, null, docId, null, subChannelName);
			}

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object item) {
			((SlideViewItem) item).cancelLoading();
			container.removeView((View) item);
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			return view == item;
		}
	}

	/**
	 * Returns null without a pager or when the position falls outside 0 to imageCount - 1;
	 * otherwise performs the same lookup as UrlPagerAdapter.
	 */
	private String currentImageUrl() {
		if (pager != null) {
			int index = pager.getCurrentItem();
			if (index >= 0 && index < imageCount)
				return imageUrls != null && imageUrls.size() > index ? imageUrls.get(index) : url;
		}

		return null;
	}
	
	@Override
	protected void onResume() {
		// Runs when the share screen returns, hiding the mask that onShare showed.
		super.onResume();
		maskView.setVisibility(View.GONE);
	}
	

}
