/*
 * Shows a grid of share targets for one NewsShareInfo passed in the intent and, on a tap, hands
 * the item to mail, SMS, Twitter, Facebook, a system chooser or the clipboard, then closes with a
 * slide-down animation. launch() builds the NewsShareInfo from JSON and puts it in the "shareData"
 * extra. onCreate reads it back along with the isLike and showLikeButton flags, and finishes at
 * once when it is absent. ShareAdapter reads those two flags in its constructor and sets likeItem,
 * which onItemClick compares against. A like or unlike tap returns its shareKey under "name";
 * every other tap returns RESULT_OK with no data.
 */
package com.jalrelia.yidian.ui.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.NewsShareInfo;
import unnamed.NewsShareInfo.ShareType;
import unnamed.ShareTarget;
import unnamed.ShareUtil;
import unnamed.ToastUtil;
import unnamed.TwitterIntentBuilder;
import unnamed.UrlUtil;
import unnamed.UserActionLogger;

public class ShareAppActivity extends HipuBaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = ShareAppActivity.class.getSimpleName();
	GridView gridView = null;
	ShareAdapter adapter = null;
	View rootView = null;
	/**
	 * When true, the adapter replaces both like entries with the single one chosen by isLike.
	 */
	boolean showLikeButton = false;
	boolean isLike = false;
	/**
	 * The like or unlike entry the adapter appended, or null when showLikeButton is false;
	 * onItemClick compares against it by identity.
	 */
	private ShareTarget likeItem = null;
	/**
	 * onItemClick dereferences this freely, which relies on onCreate finishing whenever the extra
	 * is missing.
	 */
	private NewsShareInfo shareData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already in place while the base class runs its own
		// onCreate.
		pageName = "uiSharePicker";
		super.onCreate(savedInstanceState);
		resumed = false;
		setContentView(R.layout.share_app_view_layout);
		Intent intent = getIntent();
		isLike = intent.getBooleanExtra("isLike", false);
	    showLikeButton = intent.getBooleanExtra("showLikeButton", false);
	    shareData = (NewsShareInfo) intent.getSerializableExtra("shareData");
	    // With no share data there is nothing to show, so the activity closes before the grid and
	    // adapter are built.
	    if (shareData == null) {
			finish();
			return;
		}
		
		gridView = (GridView) findViewById(R.id.appGridView);
		rootView = findViewById(R.id.rootView);
		// Must come after the flags are read, because the constructor uses showLikeButton and
		// isLike and sets likeItem.
		adapter = new ShareAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		UserActionLogger.logEvent("PageSharePicker");
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShareTarget shareTarget = adapter.getShareItem(position);
		// Swaps the tapped cell's icon to the like item's own drawable just before the activity
		// closes.
		if(shareTarget == likeItem){
			if(view != null){
				ImageView iv = (ImageView)view.findViewById(R.id.appIcon);
				if(null != iv){
					if(likeItem == ShareTarget.SHARE_LIKE){
						iv.setImageResource(R.drawable.share_like);
					}else if(likeItem == ShareTarget.SHARE_UNLIKE){
						iv.setImageResource(R.drawable.share_unlike);
					}
				}
			}
		}
		
		// Like and unlike are not shares: the target's shareKey goes back to the caller as "name",
		// and the analytics and the generic result below are skipped.
		if(shareTarget == ShareTarget.SHARE_LIKE || shareTarget == ShareTarget.SHARE_UNLIKE){
			Intent i = new Intent();
			i.putExtra("name", shareTarget.shareKey);
	        setResult(RESULT_OK, i);
	        finish();
	        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			return;
		}
		
		
		String url = null;
		switch (shareTarget) {
		case MAIL:
			if(shareData!=null&&this!=null&&!isFinishing()){
				// The mail link carries share source CODE_4.
				url = ShareUtil.appendShareSource(shareData.shareUrl, ShareUtil.ShareSource.CODE_4);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_SENDTO); 
				it.setType("message/rfc822");
				// For TYPE_7, imageUrl is a local file path and is attached as a stream.
				if(shareData.shareType==ShareType.TYPE_7){
			    	it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareData.imageUrl)));
			    }
				// A non-empty message replaces the built body entirely.
				String body = shareData.getBody();
				if(!TextUtils.isEmpty(shareData.message))
					body = shareData.message;
				
				// The share_title string is used when channelId is empty; otherwise shareKey for
				// TYPE_1 and channelId for the rest, so channelId "Sports" on another type gives
				// subject "Sports".
				String title;
				if(TextUtils.isEmpty(shareData.channelId))
					title = getString(R.string.share_title);
				else if(shareData.shareType==ShareType.TYPE_1)
					title = shareData.shareKey;
				else 
					title = shareData.channelId;
				String mailto = "mailto:" + Uri.encode("");
				// ACTION_SENDTO with a mailto: URI narrows the resolvers to mail apps.
				Uri uri = Uri.parse(mailto);
				it.setData(uri);
				// TYPE_1 leaves the link out of the body. The same Spanned is sent as plain text
				// and as HTML text, so the receiving app can use either.
				Spanned emailbody = ShareUtil.buildShareContent(body, shareData.channelId, shareData.source, shareData.shareType==ShareType.TYPE_1?"":url);
				it.putExtra(Intent.EXTRA_TEXT, emailbody.toString());
				it.putExtra(Intent.EXTRA_HTML_TEXT, emailbody);
				// TYPE_7 mails get no subject or title.
				if(shareData.shareType!=ShareType.TYPE_7){
					it.putExtra(Intent.EXTRA_SUBJECT, title);
					it.putExtra(Intent.EXTRA_TITLE, title);
	    		}
			// With no mail app, startActivity throws and the toast tells the user; the share is
			// still logged below.
			try {
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(R.string.share_mail_not_found, false);
				}
				UserActionLogger.logShare(shareData.docId, "email");
				AnalyticsTracker.trackShareSend(AnalyticsTracker.emailShareName, shareData.docId);
				}
	    		break;
		case TWITTER:
			// Passes the raw shareUrl; shareTwitter appends the CODE_2 source itself for
			// non-TYPE_7 shares.
			url = shareData.shareUrl;
			shareTwitter(url);
			UserActionLogger.logShare(shareData.docId, "twitter");
			AnalyticsTracker.trackShareSend(AnalyticsTracker.twitterName, shareData.docId);
	    		break;
	    case SMS:
	    	if(shareData!=null){
	    		// smsto: with no number leaves the recipient to the messaging app.
	    		Uri uri = Uri.parse("smsto:");
	    		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	    		if(shareData.shareType==ShareType.TYPE_7){
	    	    	it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareData.imageUrl)));
	    	    }
	    		// With no message, the body is "channelId url", or "title url" when channelId is
	    		// null. When both are null, sms_body is null.
	    		if(TextUtils.isEmpty(shareData.message)){
	    			String str = null;
		    		if(null != shareData.channelId)
		    			str = shareData.channelId + " " + ShareUtil.appendShareSource(shareData.shareUrl, ShareUtil.ShareSource.CODE_3);
		    		else if(null != shareData.title)
		    			str = shareData.title + " " + ShareUtil.appendShareSource(shareData.shareUrl, ShareUtil.ShareSource.CODE_3);
		    		it.putExtra("sms_body", str);
	    		}
	    		else{
	    			it.putExtra("sms_body", shareData.message);
	    		}
	    		// A missing SMS app is only printed, with no toast, and logging still runs.
	    		try {
	    			startActivity(it);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		UserActionLogger.logShare(shareData.docId, "sms");
	    		AnalyticsTracker.trackShareSend(AnalyticsTracker.smsName, shareData.docId);
	    	}
	    	break;
	    case SHARE_CONTENT:
	    	if(shareData!=null&&this!=null&&!isFinishing()){
	    		url = shareData.shareUrl;
	    		Intent it = new Intent();
	    		it.setAction(Intent.ACTION_SEND);
	    		it.setType("text/html");
	    		String name;
	    		if(shareData.shareType==ShareType.TYPE_1)
	    			name = shareData.shareKey;
	    		else 
	    			name = shareData.channelId;
	    		String sub = getString(R.string.share_title) + " " + name;
	    		// Only a null message falls back to the built body here; an empty message is sent
	    		// as is, whereas the mail branch tests isEmpty.
	    		if(shareData.message!=null)
	    			it.putExtra(Intent.EXTRA_TEXT, shareData.message);
	    		else
	    			it.putExtra(Intent.EXTRA_TEXT, ShareUtil.buildShareContent(shareData.getBody(), shareData.channelId, shareData.source,url));
	    		it.putExtra(Intent.EXTRA_SUBJECT, sub);
				// The chooser lets the user pick the app; this branch sends no AnalyticsTracker
				// event.
				startActivity(Intent.createChooser(it, getString(R.string.share_content)));
				UserActionLogger.logShare(shareData.docId, "content");
	    	}
	    	break;
	    case SHARE_LINK:
	    	if(shareData!=null&&this!=null&&!isFinishing()){
	    		Intent it = new Intent();
				it.setAction(Intent.ACTION_SEND);
				if(shareData.shareType==ShareType.TYPE_7){
					it.setType("image/*");
			    	it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareData.imageUrl)));
			    	startActivity(Intent.createChooser(it, getString(R.string.share_image)));
			    	UserActionLogger.logShare(shareData.docId, "image");
			    	AnalyticsTracker.trackShareSend(AnalyticsTracker.imageName, shareData.docId);
			    	break;
			    }
				it.setType("text/plain");
				String name;
	    		if(shareData.shareType==ShareType.TYPE_1)
	    			name = shareData.shareKey;
	    		else if(TextUtils.isEmpty(shareData.channelId))
	    			name = "";
	    		else 
	    			name = shareData.channelId;
				// The text is the name line, CRLF, then the URL with source CODE_99: channelId
				// "Sports" gives "Sports", a line break, then the link.
				it.putExtra(Intent.EXTRA_TEXT, name+"\r\n"+ShareUtil.appendShareSource(shareData.shareUrl, ShareUtil.ShareSource.CODE_99));
				startActivity(Intent.createChooser(it, getString(R.string.share_link)));
				UserActionLogger.logShare(shareData.docId, "link");
				AnalyticsTracker.trackShareSend(AnalyticsTracker.copyLinkName, shareData.docId);
	    	}
	    		break;
	    case FACEBOOK:
	    	// TYPE_7 posts the local file as a photo through the SDK's ShareDialog; every other
	    	// type posts a link.
	    	if(shareData.shareType==ShareType.TYPE_7){
	    	    	SharePhoto photo = new SharePhoto.Builder()
	    	    	    .setImageUrl(Uri.fromFile(new File(shareData.imageUrl)))
	    	    	    .build();
	    	    	SharePhotoContent content = new SharePhotoContent.Builder()
	    	    	    .addPhoto(photo)
	    	    	    .build();
	    	    	ShareDialog shareDialog = new ShareDialog(ShareAppActivity.this);
	    	    	shareDialog.show(content);
	    	    }
	    	    else{
	    	    	url = shareData.shareUrl;
	    	    	String img = shareData.imageUrl;
	    	    	if(img != null) {
	    	    		// prefix is matched case-insensitively, the original URL is kept
	    	    		String lowerImg = img.toLowerCase();
	    	    		if(!lowerImg.startsWith("http://img.newsapp.example/image.php?") && !lowerImg.startsWith("http:")) {
	    	    			img = "http://img.newsapp.example/image.php?url=" + img;
	    	    		}
	    	    	}
	    	    	String name;
	    	    	if(shareData.shareType==ShareType.TYPE_1)
	    	    		name = shareData.shareKey;
	    	    	else 
	    	    		name = shareData.channelId;
	    	    			
	    	    	// Source CODE_1 marks links shared through this dialog.
	    	    	url = ShareUtil.appendShareSource(url, ShareUtil.ShareSource.CODE_1);
	    	    	ShareLinkContent shareLContent = new ShareLinkContent.Builder()
	    	    					.setContentUrl(Uri.parse(url))
	    	    					.setContentTitle(name)
	    	    					.setImageUrl(img == null ? null : Uri.parse(img))
	    	    					.build();
	    	    	ShareDialog shareDialog = new ShareDialog(ShareAppActivity.this);
	        		shareDialog.show(shareLContent);
	    	    }
	    	// Logged right after show() is called, for both branches; the dialog's outcome is not
	    	// awaited.
	    	UserActionLogger.logShare(shareData.docId, "facebook");
	    	AnalyticsTracker.trackShareSend(AnalyticsTracker.facebookShareName, shareData.docId);
	    		break;
	    case CLIPBOARD:
	    	ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
	    	// Copies sourceUrl, not shareUrl, with no share source appended; it serves as both the
	    	// clip label and its text.
	    	ClipData clip = ClipData.newPlainText(shareData.sourceUrl, shareData.sourceUrl); 
	    	clipboard.setPrimaryClip(clip); 
	    	ToastUtil.showToast(R.string.copy_to_clipboard, true);
	    	UserActionLogger.logShare(shareData.docId, "clipboard");
	    	AnalyticsTracker.trackShareSend(AnalyticsTracker.clipboardName, shareData.docId);
	    	break;
		default:
			break;
		}
		
		// Shared tail for every share target: RESULT_OK with no data, then the same slide-down
		// exit used by cancel and back.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
	}
	
	// Falls back to the web tweet intent when no app can take the tweet.
	private void shareTwitter(String url) {
		TwitterIntentBuilder.Builder builder = new TwitterIntentBuilder.Builder(this);
		// The tweet text is shareKey for TYPE_1 and channelId otherwise, followed by the URL with
		// source CODE_2. TYPE_7 instead attaches the local image and uses the share_title string
		// as text.
		String text;
		if(shareData.shareType == ShareType.TYPE_1){
			text = shareData.shareKey;
		}
		else{
			text = shareData.channelId;
		}
		if(shareData.shareType==ShareType.TYPE_7){
			Uri uri = Uri.fromFile(new File(shareData.imageUrl));
			if (uri == null) {
				throw new IllegalArgumentException("imageUri must not be null.");
			}
			if (builder.imageUri != null) {
				throw new IllegalStateException("imageUri already set.");
			}
			builder.imageUri = uri;
			builder.setText(getString(R.string.share_title));
		}
		else{
			builder.setText(text + " " + ShareUtil.appendShareSource(url, ShareUtil.ShareSource.CODE_2));
		}
		// A null from build() triggers the web fallback, which uses the builder's text and its
		// url, or an empty url when none was set.
		Intent intent = builder.build();
		if (intent == null)
	    {
	      String refUrl = builder.url == null ? "" : builder.url.toString();

	      final String fmt = "https://twitter.com/intent/tweet?text=%s&url=%s";
	      // Both parts go through UrlUtil.encode so spaces or '&' in the text cannot break the
	      // query string.
	      final String expanded = String.format(fmt, UrlUtil.encode(builder.text), UrlUtil.encode(refUrl));
	      intent = new Intent("android.intent.action.VIEW", Uri.parse(expanded));
	    }
		builder.context.startActivity(intent);
	}
	
	/**
	 * Closes without calling setResult, so the caller gets the default RESULT_CANCELED.
	 */
	public void onCancel(View v){
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
	}
	
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 // Same exit animation as the other close paths.
		 overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
	 }
	 
	 /**
	  * Does nothing for a null or finishing activity or null JSON. It uses startActivity, not
	  * startActivityForResult, so the result set in onItemClick does not reach this caller.
	  */
	 public static void launch(Activity activity , String shareJson){
		 if(activity ==null || activity.isFinishing() || shareJson == null)
			 return ;
		 Intent intent = new Intent(activity, ShareAppActivity.class);
		 intent.putExtra("shareData", new NewsShareInfo(shareJson));
		 activity.startActivity(intent);
		 // Slides in from the bottom, mirroring the slide_out_to_bottom used on every exit.
		 activity.overridePendingTransition(R.anim.slide_in_from_bot, 0);
	 }
	 
	/**
	 * Keeps the default targets in their order. With showLikeButton, any like and unlike entries
	 * are removed and one of them is appended, so the like cell is last.
	 */
	final class ShareAdapter extends BaseAdapter {
		private List<ShareTarget> items = new ArrayList<ShareTarget>();
		
		public ShareAdapter() {
			items.addAll(ShareTarget.getDefaultTargets());
			if(showLikeButton){
				items.remove(ShareTarget.SHARE_LIKE);
				items.remove(ShareTarget.SHARE_UNLIKE);
				if(isLike)
					likeItem = ShareTarget.SHARE_UNLIKE;
				else
					likeItem = ShareTarget.SHARE_LIKE;
				items.add(likeItem);
			}
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}
		
		@Override
		public final Object getItem(int position) {
			return getShareItem(position);
		}
		
		/**
		 * Typed accessor used by onItemClick; a position outside the list throws
		 * IndexOutOfBoundsException.
		 */
		public final ShareTarget getShareItem(int position){
			return items.get(position);
		}
		
		@Override
		public final long getItemId(int position) {
			return position;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Recycled cells are rebound fully, so an icon swapped in onItemClick is replaced by
			// item.iconResId on the next bind.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				v = vi.inflate(R.layout.share_app_view_griditem, parent, false);
			}
			
			ShareTarget item = (ShareTarget) getShareItem(position);
			ImageView iv = (ImageView)v.findViewById(R.id.appIcon);
			TextView tv = (TextView)v.findViewById(R.id.appName);
			tv.setText(item.title);
			iv.setImageResource(item.iconResId);
			return v;
		}
	}
}
