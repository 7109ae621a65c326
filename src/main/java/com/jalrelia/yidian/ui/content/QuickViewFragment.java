/*
 * Shows one article in a WebView with a related-news list view below it. bindArticle stores the
 * activity, article and HTML template, and onCreateView builds the views. Whichever of the two
 * finds both the article and the WebView calls setContentView, which packs device settings and the
 * article into one JSON object, splices it into the template and loads the page. Page script calls
 * back through two bridges: one for navigation, video, images, comment likes and logging, the
 * other for whitelisted GET/POST requests whose responses return through callbackToJs. A
 * TimingRecorder follows page progress and is reported once per loaded page when the fragment
 * pauses.
 */
package com.jalrelia.yidian.ui.content;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.comment.RelatedChannelCard;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.widgets.NewsBottomListView;
import com.jalrelia.yidian.ui.widgets.ParticleWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginConfig;
import unnamed.ArticleWebViewClient;
import unnamed.BaseApiTask;
import unnamed.EventReporter;
import unnamed.LikeCommentRequest;
import unnamed.LogEvent;
import unnamed.NewsViewListener;
import unnamed.NewsItem2;
import unnamed.NewsTitleList;
import unnamed.ReportLogWriter;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TimingRecorder;
import unnamed.AnalyticsTracker;
import unnamed.UserActionLogger;
import unnamed.WebViewApiTask;
import unnamed.ToastUtil;
import unnamed.JsonUtil;
import unnamed.NetworkUtil;
import unnamed.TimeFormatUtil;

public class QuickViewFragment extends Fragment implements ArticleWebViewClient.PageEventListener, ParticleWebView.ScrollListener {
   private static final String TAG;
   public NewsBottomListView bottomListView = null;
   /**
    * Set on the first bindActivity call so the list is bound to the activity only once, whether
    * onCreateView or bindArticle gets there first.
    */
   boolean bottomListAttached = false;
   /**
    * Reset to 30 by setContentView whenever the article has no inline content.
    */
   int commentLimit = 30;
   public String sourceChannel = null;
   /**
    * True only when the article carried inline content that was merged into the page JSON.
    */
   private boolean hasDocument = false;
   GalriRenActivity activity = null;
   RelatedChannelCard.BookStateListener relatedChannelListener = null;
   public NewsViewListener.ItemActionListener newsDataListener;
   public NewsItem2 article = null;
   public ParticleWebView webView;
   NestedScrollView scrollView;
   /**
    * Page template containing the background, theme and data placeholders that setContentView
    * replaces.
    */
   String htmlTemplate = null;
   private long pageStartMillis;
   private long loadStartMillis;
   private long loadDurationMillis;
   /**
    * JSON object handed to the page, rebuilt from an empty builder on every setContentView call.
    */
   StringBuilder sb = null;
   String referrer = null;
   String html = null;
   /**
    * Created with this fragment as its page-event listener; bindArticle updates its doc id, URL,
    * template and loaded flag for each new article.
    */
   ArticleWebViewClient webViewClient = new ArticleWebViewClient(this);
   private boolean pageLoaded = false;
   /**
    * Fed page-load progress by the chrome client, finished on scroll, started on each page load
    * and reported in onPause.
    */
   TimingRecorder readTracker = new TimingRecorder();
   /**
    * Keeps onPause from reporting the same tracking data twice; setContentView clears it each time
    * a new page load starts.
    */
   private boolean trackingReported = false;
   boolean titleMissing = false;
   static {
      TAG = QuickViewFragment.class.getSimpleName();
   }

   public QuickViewFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.particle_quickview_fragment, container, false);
      this.scrollView = (NestedScrollView)view.findViewById(R.id.nestedview);
      this.webView = (ParticleWebView)view.findViewById(R.id.webview);
      this.webView.setup();
      this.webView.setScrollListener(this);
      this.webView.setWebViewClient(this.webViewClient);
      this.webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView progressView, int progress) {
            super.onProgressChanged(progressView, progress);
            // Each progress step, from 0 to 100, is passed on as a milestone so the recorder can
            // time how the page loaded.
            if(QuickViewFragment.this.readTracker != null) {
               QuickViewFragment.this.readTracker.recordMilestone(progress);
            }

         }
      });
      // Page script reaches the request bridge as window.container and the navigation bridge as
      // window.android.
      this.webView.addJavascriptInterface(new QuickViewFragment.EnhancedJsInterface(), "container");
      this.webView.addJavascriptInterface(new QuickViewFragment.JsInterface(), "android");
      this.bottomListView = (NewsBottomListView)view.findViewById(R.id.listview);
      // Covers bindArticle having run before the view existed: its own setContentView call found
      // no WebView, so the page is loaded here.
      if(this.article != null) {
         this.setContentView();
      }

      // The bottom list needs the activity, which only bindArticle supplies; with no bound article
      // it stays unbound until bindArticle runs.
      if(this.activity != null) {
         if(!this.bottomListAttached) {
            this.bottomListAttached = true;
            this.bottomListView.bindActivity(this.activity, this.relatedChannelListener);
         }

         if(this.article != null) {
            this.bottomListView.setNewsData(this.article, this.sourceChannel, this.newsDataListener);
         }
      }

      return view;
   }

   /**
    * Does nothing at all if the activity or the article is null, so earlier state is kept.
    * Otherwise it points the WebView client at the new doc id and URL with its loaded flag
    * cleared, reloads the page and rebinds the bottom list.
    */
   public final void bindArticle(GalriRenActivity activity, NewsItem2 article, String sourceChannel, String referrer, String htmlTemplate) {
      if(activity != null && article != null) {
         this.activity = activity;
         this.article = article;
         this.sourceChannel = sourceChannel;
         this.referrer = referrer;
         this.htmlTemplate = htmlTemplate;
         ArticleWebViewClient client = this.webViewClient;
         String docId = article.docId;
         String url = article.url;
         client.docId = docId;
         client.pageUrl = url;
         client.loaded = false;
         this.webViewClient.template = article.template;
         this.setContentView();
         // The list is null when the view has not been created yet; onCreateView then binds it
         // instead.
         if(this.bottomListView != null) {
            if(!this.bottomListAttached) {
               this.bottomListAttached = true;
               this.bottomListView.bindActivity(this.activity, this.relatedChannelListener);
            }

            this.bottomListView.setNewsData(this.article, this.sourceChannel, this.newsDataListener);
         }

         if(this.scrollView != null) {
            // Returns to the top so a new article does not open at the previous one's scroll
            // position.
            this.scrollView.scrollTo(0, 0);
         }
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if(this.webView != null) {
         try {
            // Blanking the page ends any script, media or pending load that belongs to the view
            // being torn down.
            this.webView.loadUrl("about:blank");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      this.stopPlayVideo();
      // Reports the recorder's timing once, then blocks further reports until setContentView
      // starts a new load.
      if(this.readTracker != null && !this.trackingReported) {
         EventReporter.reportVideoPlayStats(this.readTracker.timing);
         this.trackingReported = true;
      }

   }

   @Override
   public final void onScroll() {
      if(this.readTracker != null) {
         // Any scroll event closes the current timing measurement.
         this.readTracker.finish();
      }

   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // Video is stopped when the fragment is hidden as well as when it pauses.
      if(!isVisibleToUser) {
         this.stopPlayVideo();
      }

   }

   // Builds the document JSON and loads it into the page template.
   private void setContentView() {
      if(this.article != null) {
         if(this.webView != null) {
            // Timing values are cleared so a new page does not inherit figures from the previous
            // load.
            this.pageStartMillis = 0L;
            this.loadDurationMillis = 0L;
            this.sb = new StringBuilder();
            this.sb.append("{");
            this.sb.append("\"type\":\"android\",");
            this.sb.append("\"more_comment\":true,");
            StringBuilder jsLog = new StringBuilder();
            jsLog.append("** js called success :");
            jsLog.append(this.pageLoaded);
            String contentHtml = this.article.content;
            // Lets the page decide whether to show images based on the app's network-dependent
            // image setting.
            if(!NetworkUtil.shouldLoadImages()) {
               this.sb.append("\"no_image\":true,");
            } else {
               this.sb.append("\"no_image\":false,");
            }

            // The network description is added only when the application has one; otherwise the
            // key is left out.
            if(HipuApplication.getInstance().networkInfo != null) {
               this.sb.append("\"net\":\"" + HipuApplication.getInstance().networkInfo + "\",");
            }

            // Font setting is passed as a style class one higher than the stored value, for
            // example a stored 1 becomes "f-2".
            int fontSize = HipuApplication.getInstance().fontSize;
            this.sb.append("\"style\":\"f-");
            this.sb.append(fontSize + 1);
            this.sb.append("\",");
            // Versions above API 13 are flagged with av4 set to 1, older ones with 0.
            if(Build.VERSION.SDK_INT > 13) {
               this.sb.append("\"av4\":1,");
            } else {
               this.sb.append("\"av4\":0,");
            }

            this.sb.append("\"img_server\":\"img.mediahost.example\",");
            DisplayMetrics metrics = HipuApplication.getInstance().displayMetrics;
            // Pixels are converted to density-independent units, for example 1080 px at density
            // 3.0 becomes 360.
            int screenWidth = (int)(metrics.widthPixels / metrics.density);
            int screenHeight = (int)(metrics.heightPixels / metrics.density);
            this.sb.append("\"screen_width\":" + screenWidth + ",");
            this.sb.append("\"screen_height\":" + screenHeight + ",");
            this.sb.append("\"width_pixel\":" + metrics.widthPixels + ",");
            // Cover stays an empty string when the article has no image; otherwise it is the image
            // proxy URL with the raw image value appended after "url=".
            StringBuilder cover = new StringBuilder();
            if(!TextUtils.isEmpty(this.article.image)) {
               cover.append("http://img.mediahost.example/image.php?");
               cover.append("url=");
               cover.append(this.article.image);
            }

            // With no inline content the page gets a short document built from the list fields; if
            // the title is also empty no document entry is added at all.
            if(TextUtils.isEmpty(this.article.content)) {
               this.commentLimit = 30;
               this.titleMissing = TextUtils.isEmpty(this.article.title);
               if(!this.titleMissing) {
                  this.hasDocument = false;

                  try {
                     JSONObject document = new JSONObject();
                     document.put("docid", this.article.docId);
                     document.put("title", this.article.title);
                     document.put("source", this.article.source);
                     // Date is sent with the device time-zone offset appended after a space, so
                     // the page can interpret it.
                     document.put("date", this.article.date + " " + TimeFormatUtil.getTimezoneOffsetString());
                     document.put("is_up", this.article.isUp);
                     document.put("up", this.article.up);
                     document.put("is_down", this.article.isDown);
                     document.put("down", this.article.down);
                     document.put("cover", cover.toString());
                     this.sb.append("\"document\":");
                     this.sb.append(document.toString());
                     this.hasDocument = false;
                  } catch (JSONException e) {
                  }
               }
            } else {
               this.titleMissing = false;
               this.hasDocument = true;
               this.sb.append("\"document\":");
               // Vote state and cover are written as the opening of an object and end in a comma
               // so the article's own JSON fields can follow.
               String documentJson = "{\"is_up\":" + this.article.isUp + ",\"up\":" + this.article.up + ",\"is_down\":" + this.article.isDown + ",\"down\":" + this.article.down + ",\"cover\": \"" + cover.toString() + "\",";
               if(contentHtml != null) {
                  // substring(1) drops the content's leading brace, so its fields join this
                  // object: content {"title":"x"} yields {"is_up":...,"cover": "...","title":"x"}.
                  documentJson = documentJson + contentHtml.substring(1);
               }

               this.sb.append(documentJson);
            }

            // Closes the outer object opened before the type field.
            this.sb.append("}");
            if(this.htmlTemplate != null) {
               // Day mode uses a white background and an empty theme; night mode switches to black
               // and "night".
               String background = "#ffffff";
               String theme = "";
               if(HipuApplication.getInstance().nightMode) {
                  background = "#000000";
                  theme = "night";
               }

               // Each placeholder string is replaced wherever it appears: the first with the
               // background colour, the second with the theme name, the third with the JSON built
               // above.
               this.html = this.htmlTemplate.replace("$$$$$$", background).replace("@@@@@@", theme).replace("######", this.sb.toString());

               try {
                  if(this.webView != null) {
                     // A template that yields empty HTML clears the page instead of loading
                     // nothing.
                     if(TextUtils.isEmpty(this.html)) {
                        this.webView.loadUrl("about:blank");
                     } else {
                        String content = this.html;
                        // The asset base URL lets relative paths in the template resolve to files
                        // bundled with the app.
                        this.webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
                        if(this.readTracker != null) {
                           // Timing starts only after a real load and is tagged with the doc id
                           // and the "QuickView" label; clearing the flag lets the next onPause
                           // report it.
                           this.readTracker.start(null, this.article.docId, "QuickView");
                           this.trackingReported = false;
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }
      }
   }

   /**
    * Asks the page to stop its video player by running window.stop_youtube on the UI thread; if
    * the call throws, the exception is ignored. Needs a bound activity.
    */
   private void stopPlayVideo() {
      if(this.activity != null) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  QuickViewFragment.this.webView.loadUrl("javascript:window.stop_youtube()");
               } catch (Exception e) {
                  ;
               }

            }
         });
      }

   }

   // Passes a request result back to the page's JavaScript callback.
   private void callbackToJs(final String callback, final String result) {
      // Empty results and an unbound activity drop the callback silently, so the page's callback
      // never runs in those cases.
      if(!TextUtils.isEmpty(result) && this.activity != null) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  // Backslashes are doubled first, then single quotes escaped, so the result fits
                  // in the single-quoted JS string: it's becomes it\'s.
                  String escaped = result.replace("\\", "\\\\").replace("'", "\\'");
                  QuickViewFragment.this.webView.loadUrl("javascript:i_callback('" + callback + "','" + escaped + "');void(0)");
               } catch (Exception e) {
                  ;
               }

            }
         });
      }

   }

   /**
    * A URL passes only if it fully matches one of the regex patterns in LoginConfig.urlPatterns,
    * since String.matches tests the whole string; null never passes.
    */
   static boolean isUrlAllowed(String url) {
      if(url != null) {
         for(String pattern : LoginConfig.urlPatterns) {
            if(url.matches(pattern)) {
               return true;
            }
         }
      }

      return false;
   }

   class EnhancedJsInterface {
      private static final String ERROR_JSON = "{\"status\":\"error\", \"errorCode\":-1, \"reason:\":\"Request url is not allow.\"}";
      /**
       * Maps each pending request to the page callback name it must answer; locked because bridge
       * calls and task completion can run on different threads.
       */
      private HashMap<BaseApiTask, String> callbackMap = new HashMap<>();
      private TaskListener listener = new TaskListener() {
         @Override
         public void onCancel() {
         }

         @Override
         public final void onTaskDone(Task task) {
            // Only WebView requests are answered; the callback is removed so each request is
            // answered once and the map does not grow.
            if(task instanceof WebViewApiTask) {
               WebViewApiTask request = (WebViewApiTask)task;
               String callback;
               synchronized(EnhancedJsInterface.this.callbackMap) {
                  callback = EnhancedJsInterface.this.callbackMap.remove(request);
               }
               String response = request.response2;
               QuickViewFragment.this.callbackToJs(callback, response);
            }

         }
      };

      private EnhancedJsInterface() {
      }

      @JavascriptInterface
      public void commentDialog(String content) {
      }

      @JavascriptInterface
      public void commentView() {
      }

      @JavascriptInterface
      public void get(String callback, String url) {
         // Allowed URLs become a request whose result is delivered through the listener; rejected
         // ones are answered at once with the error JSON.
         if(QuickViewFragment.isUrlAllowed(url)) {
            WebViewApiTask request = new WebViewApiTask(url, null, 0, this.listener);
            synchronized(this.callbackMap) {
               this.callbackMap.put(request, callback);
            }
            // The request runs only once a session is available, so the answer may come later.
            request.waitForSession();
         } else {
            QuickViewFragment.this.callbackToJs(callback, ERROR_JSON);
         }
      }

      @JavascriptInterface
      public String getSid() {
         // Returns the session cookie without its "JSESSIONID=" prefix, so "JSESSIONID=abc"
         // becomes "abc"; a cookie without that prefix is returned as is, and null stays null.
         String sid = SessionManager.getInstance().cookie;
         if(sid != null) {
            if(sid.startsWith("JSESSIONID=")) {
               sid = sid.substring("JSESSIONID=".length());
            }

            return sid;
         } else {
            return null;
         }
      }

      @JavascriptInterface
      public void like() {
      }

      @JavascriptInterface
      public void post(String callback, String url, String body) {
         if(QuickViewFragment.isUrlAllowed(url)) {
            // Same flow as get, but the body is sent with the request and the method argument is 1
            // instead of 0.
            WebViewApiTask request = new WebViewApiTask(url, body, 1, this.listener);
            synchronized(this.callbackMap) {
               this.callbackMap.put(request, callback);
            }
            request.waitForSession();
         } else {
            QuickViewFragment.this.callbackToJs(callback, ERROR_JSON);
         }
      }

      @JavascriptInterface
      public void setShareWithSid() {
      }

      @JavascriptInterface
      public void shareView() {
      }

      @JavascriptInterface
      public void shareWithContent(String title, String content) {
      }

      @JavascriptInterface
      public void shareWithContentWithUrl(String title, String content, String url, String image) {
      }
   }

   /**
    * Bridge exposed to page script as "android"; most methods act on the bound activity, so they
    * assume bindArticle has run.
    */
   class JsInterface {
      private JsInterface() {
      }

      @JavascriptInterface
      public void back() {
         if(QuickViewFragment.this.activity != null && !QuickViewFragment.this.activity.isFinishing()) {
            QuickViewFragment.this.activity.onBackPressed();
         }

      }

      /**
       * An empty channel id makes the click a keyword search with source type 3 and the name as
       * keywords; otherwise it opens the named channel.
       */
      @JavascriptInterface
      public void channel(String channelId, String channelName) {
         String tag = QuickViewFragment.TAG;
         new StringBuilder("show recommend Channel: \nchannelId=").append(channelId).append("  channelname=").append(channelName);
         int sourceType = 0;
         if(TextUtils.isEmpty(channelId)) {
            sourceType = 3;
         }

         Intent intent = new Intent(QuickViewFragment.this.activity, ContentListActivity.class);
         intent.putExtra("source_type", sourceType);
         if(sourceType == 3) {
            intent.putExtra("keywords", channelName);
            intent.putExtra("doc_channelid", QuickViewFragment.this.sourceChannel);
            if(QuickViewFragment.this.article != null) {
               intent.putExtra("doc_docid", QuickViewFragment.this.article.docId);
            }
         } else {
            intent.putExtra("channelid", channelId);
            intent.putExtra("channelname", channelName);
         }

         // The list is opened before logging, so logging problems cannot block navigation.
         QuickViewFragment.this.activity.startActivity(intent);
         if(QuickViewFragment.this.article != null) {
            // Keyword clicks write a clickWord log event with the word, doc id and source channel,
            // leaving out empty values; channel clicks log the current article's channel instead.
            if(sourceType == 3) {
               GalriRenActivity context = QuickViewFragment.this.activity;
               String docId = QuickViewFragment.this.article.docId;
               String srcChannelId = QuickViewFragment.this.sourceChannel;
               JSONObject context2 = new JSONObject();
               JsonUtil.putStringIfNotEmpty(context2, "word", channelName);
               JsonUtil.putStringIfNotEmpty(context2, "docid", docId);
               JsonUtil.putStringIfNotEmpty(context2, "srcChannelid", srcChannelId);
               JsonUtil.putStringIfNotEmpty(context2, "actionSrc", "quickView");
               LogEvent event = new LogEvent();
               event.setSubTypeWithContext("clickWord", context2);
               ReportLogWriter.write(event.toString());
               new HashMap<>().put("from", "quickView");
            } else {
               GalriRenActivity context = QuickViewFragment.this.activity;
               UserActionLogger.logChannelClick(QuickViewFragment.this.article.channelId, "top", "quickView");
            }
         }

         // The follow-up counters run on every call, even with no bound article.
         UserActionLogger.logAppEvent("docRelateChannel");
         String pageName = AnalyticsTracker.quickViewPageName;
         AnalyticsTracker.trackChannelFollowView(pageName, channelName);
         // The final event matches the branch above: channel id for channel clicks, the name as
         // keyword for searches.
         if(!TextUtils.isEmpty(channelId)) {
            GalriRenActivity context = QuickViewFragment.this.activity;
            UserActionLogger.logEventWithField("clickDocRecChn", "channelId", channelId);
         } else {
            GalriRenActivity context = QuickViewFragment.this.activity;
            UserActionLogger.logEventWithField("clickDocKeyword", "keyword", channelName);
         }

      }

      @JavascriptInterface
      public void close() {
         // Lets page script close the whole host activity, not only this fragment.
         QuickViewFragment.this.activity.finish();
      }

      @JavascriptInterface
      public void commentView() {
         String tag = QuickViewFragment.TAG;
         // Same handling as moreComment with no comment id.
         this.moreComment(null);
      }

      @JavascriptInterface
      public void doc(String docId, String channelId, String eventName) {
         String tag = QuickViewFragment.TAG;
         // Opens the related article in a new host activity with source type 6.
         Intent intent = new Intent(QuickViewFragment.this.activity, GalriRenActivity.class);
         intent.putExtra("source_type", 6);
         intent.putExtra("action_source", EventReporter.ActionSource.ARTICLE_QUICK_VIEW_RELATED_NEWS);
         intent.putExtra("docid", docId);
         // Clears the shared news-list cache before the new article opens.
         SessionManager.getInstance().newsListCache = null;
         QuickViewFragment.this.activity.startActivity(intent);
         ContentValues values = new ContentValues();
         if(QuickViewFragment.this.article != null) {
            values.put("srcDoc", QuickViewFragment.this.article.docId);
         }

         values.put("docid", docId);
         if(!TextUtils.isEmpty(channelId)) {
            values.put("channelId", channelId);
         }

         String logTag = QuickViewFragment.TAG;
         GalriRenActivity context = QuickViewFragment.this.activity;
         // The event name comes from the page; values hold the clicked doc id, plus the source doc
         // and channel when known.
         UserActionLogger.logEventWithValues(eventName, "newsContentView", values);
      }

      @JavascriptInterface
      public void image(String imageUrl, int index) {
         new StringBuilder("show slide image:").append(imageUrl).append(" index =").append(index);
         String tag = QuickViewFragment.TAG;
         // Related news is re-read from the article content when it is missing or empty, or when
         // display type 3 has fewer than 6 items, so the slide view gets the full list.
         if(QuickViewFragment.this.article != null && (QuickViewFragment.this.article.relatedNews == null || QuickViewFragment.this.article.relatedNews.size() <= 0 || QuickViewFragment.this.article.displayType == 3 && QuickViewFragment.this.article.relatedNews.size() < 6)) {
            try {
               // Parse errors are swallowed and the slide view opens with whatever related news
               // was already there.
               NewsItem2 parsed = NewsItem2.fromJson(new JSONObject(QuickViewFragment.this.article.content));
               QuickViewFragment.this.article.relatedNews = parsed.relatedNews;
            } catch (Exception e) {
               ;
            }
         }

         SlideViewActivity.start(QuickViewFragment.this.activity, imageUrl, QuickViewFragment.this.article, index, EventReporter.ActionSource.ARTICLE_QUICK_VIEW, null);
      }

      @JavascriptInterface
      public void link(String url) {
         String tag = QuickViewFragment.TAG;
         // Empty URLs are ignored; others open in the app's own web view activity.
         if(!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(QuickViewFragment.this.activity, HipuWebViewActivity.class);
            intent.putExtra("url", url);
            QuickViewFragment.this.activity.startActivity(intent);
         }

      }

      @JavascriptInterface
      public void like(String commentId) {
         if(!TextUtils.isEmpty(commentId)) {
            // Sends a like for the given comment once a session exists; empty ids are ignored.
            LikeCommentRequest request = new LikeCommentRequest((byte)0);
            request.commentId = commentId;
            request.request.putParam("comment_id", commentId);
            request.waitForSession();
         }
      }

      @JavascriptInterface
      public void loadFinished(int status) {
         // Status 0 counts as loaded; any other status clears the flag and leaves the earlier
         // duration in place.
         QuickViewFragment.this.pageLoaded = status == 0;
         if(QuickViewFragment.this.pageLoaded) {
            QuickViewFragment.this.loadDurationMillis = System.currentTimeMillis() - QuickViewFragment.this.loadStartMillis;
         }

      }

      @JavascriptInterface
      public void moreComment(String commentId) {
      }

      @JavascriptInterface
      public void playVideo(final String videoUrl) {
         // Logs the play with the doc id when an article is bound, then starts the player on the
         // UI thread unless the activity is finishing.
         if(videoUrl != null) {
            if(QuickViewFragment.this.article != null) {
               HipuApplication.getInstance();
               UserActionLogger.logEventWithField("video_play", "docId", QuickViewFragment.this.article.docId);
            } else {
               UserActionLogger.logAppEvent("video_play");
            }

            if(QuickViewFragment.this.activity != null && !QuickViewFragment.this.activity.isFinishing()) {
               QuickViewFragment.this.activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     VideoPlayActivity.launch(QuickViewFragment.this.activity, videoUrl);
                  }
               });
            }
         }

      }

      @JavascriptInterface
      public void printLog(String message) {
      }

      @JavascriptInterface
      public void refresh() {
         String tag = QuickViewFragment.TAG;
         // Asks the host activity to fetch the content again.
         QuickViewFragment.this.activity.fetchContent();
      }

      @JavascriptInterface
      public void reportContentType(int contentType) {
      }

      @JavascriptInterface
      public void resetPos() {
      }

      @JavascriptInterface
      public void scrollTo() {
      }

      @JavascriptInterface
      public void setScrollTop(int scrollTop) {
      }

      @JavascriptInterface
      public void toast(final String message) {
         // The toast is shown on the UI thread because bridge calls do not arrive on it.
         if(QuickViewFragment.this.activity != null && !QuickViewFragment.this.activity.isFinishing()) {
            QuickViewFragment.this.activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  ToastUtil.showToast(message, true);
               }
            });
         }

      }

      @JavascriptInterface
      public void topicDoc(String docId, String relatedDocs) {
         String tag = QuickViewFragment.TAG;
         Intent intent = new Intent(QuickViewFragment.this.activity, GalriRenActivity.class);
         intent.putExtra("source_type", 5);
         intent.putExtra("action_source", EventReporter.ActionSource.ARTICLE_QUICK_VIEW_RELATED_CHANNEL);
         intent.putExtra("docid", docId);
         if(!TextUtils.isEmpty(relatedDocs)) {
            try {
               JSONArray array = new JSONArray(relatedDocs);
               // One extra slot holds the clicked doc first, so two related objects give an array
               // of three ids.
               int count = array.length() + 1;
               String[] docIds = new String[count];
               docIds[0] = docId;

               for(int index = 1; index < count; ++index) {
                  JSONObject item = array.optJSONObject(index - 1);
                  if(item != null) {
                     // Entries that are not objects leave a null slot, and objects with no docid
                     // give an empty string.
                     docIds[index] = item.optString("docid");
                  }
               }

               intent.putExtra("topic_news_array", docIds);
               // The id list is also stored in the shared session, so the opened screen can step
               // through the topic's articles.
               SessionManager.getInstance().sceneController = new NewsTitleList(docIds);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         QuickViewFragment.this.activity.startActivity(intent);
         ContentValues values = new ContentValues();
         if(QuickViewFragment.this.article != null) {
            values.put("srcDoc", QuickViewFragment.this.article.docId);
         }

         // The clicked doc is logged under docId, with the source doc added when an article is
         // bound.
         values.put("docId", docId);
         GalriRenActivity context = QuickViewFragment.this.activity;
         UserActionLogger.logEventWithValues("topic_news", "topic", values);
      }

      @JavascriptInterface
      public void vote() {
      }
   }
}
