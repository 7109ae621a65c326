/*
 * Builds analytics events as JSON contexts and routes them through reportEvent. Every event routed
 * there is written to the local report log through ReportLogWriter. Events whose EventName has
 * sendRealTime set are also posted at once through RealTimeLogSender. The report helpers build a
 * context from channels, news items, push messages or view names and pass it with a fixed
 * EventName; buildNewsObject is the shared builder for document open and click events.
 * reportVideoPlayStats is the one path that writes straight to the local log, and the enums supply
 * each event's category, logged name and sending flag, plus the strings recorded under actionSrc.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter {

	/**
	 * A null context is treated as an empty object in both steps. The logged subtype is
	 * name.toString(), which is the constant's eventName string, not its Java identifier.
	 */
	public static void reportEvent(EventName name, JSONObject contextJson) {
		LogEvent logEvent = new LogEvent(name.category.toString());
		if (contextJson != null) {
			logEvent.setSubTypeWithContext(name.toString(), contextJson);
		} else {
			logEvent.setSubTypeWithContext(name.toString(), new JSONObject());
		}
		// This only enqueues the line; the file write happens later on ReportLogWriter's
		// background thread.
		ReportLogWriter.write(logEvent.toString());
		if (name.logToConsole) {
			name.toString();
		}
		if (name.sendRealTime) {
			// This uses the caller's object, or an empty one when it is null. ReportLogWriter already got
			// its string, so the subType put here does not change the queued line.
			JSONObject json = contextJson != null ? contextJson : new JSONObject();
			// The real-time payload is the bare context plus a subType key, while the local line
			// wraps the context in a LogEvent with its category. The key is added to the caller's
			// object, so a context reused for a later event still carries it.
			JsonUtil.putStringIfNotEmpty(json, "subType", name.toString());
			RealTimeLogSender.send(json.toString()); //上报event到server
		}
	}

	/**
	 * Adds chnId only when the channel has a non-empty id, and docs as the items' docIds in list
	 * order. Null items and items with a null docId are skipped, a null list leaves out docs
	 * entirely, and an empty list gives an empty array. Example: docIds "a", null, "b" give docs
	 * ["a","b"].
	 */
	public static void reportChannelExpRec(Channel channel,List<NewsItem2> items) {
		JSONObject json = new JSONObject();
		if(channel!=null && !TextUtils.isEmpty(channel.id)) {
			JsonUtil.putStringIfNotEmpty(json, "chnId", channel.id);
		}
		if(items!=null) {
			JSONArray jsonArray  = new JSONArray();
			for(NewsItem2 item: items) {
				if(null!=item && item.docId!=null) {
					jsonArray.put(item.docId);
				}
			}
			try {
				json.put("docs", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		EventReporter.reportEvent(EventReporter.EventName.clickExpRecChn, json);
	}
	/**
	 * Builds the same context as reportChannelExpRec, plus the clicked docId when it is non-empty,
	 * and reports it as clickExpRecChnDoc.
	 */
	public static void reportChannelDocExpRec(String docId ,Channel channel,List<NewsItem2> items) {
		JSONObject json = new JSONObject();
		if(docId!=null && !TextUtils.isEmpty(docId)) {
			JsonUtil.putStringIfNotEmpty(json, "docId", docId);
		}
		if(channel!=null && !TextUtils.isEmpty(channel.id)) {
			JsonUtil.putStringIfNotEmpty(json, "chnId", channel.id);
		}
		if(items!=null) {
			JSONArray jsonArray  = new JSONArray();
			for(NewsItem2 item: items) {
				if(null!=item && item.docId!=null) {
					jsonArray.put(item.docId);
				}
			}
			try {
				json.put("docs", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		EventReporter.reportEvent(EventName.clickExpRecChnDoc, json);
	}
	/**
	 * Builds the same context as reportChannelExpRec and reports it as clickExpRecChnBookBtn.
	 */
	public static void reportBookChannelClick(Channel channel,List<NewsItem2> items) {
		JSONObject json = new JSONObject();
		if(channel!=null && !TextUtils.isEmpty(channel.id)) {
			JsonUtil.putStringIfNotEmpty(json, "chnId", channel.id);
		}
		if(items!=null) {
			JSONArray jsonArray  = new JSONArray();
			for(NewsItem2 item: items) {
				if(null!=item && item.docId!=null) {
					jsonArray.put(item.docId);
				}
			}
			try {
				json.put("docs", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		EventReporter.reportEvent(EventName.clickExpRecChnBookBtn, json);
	}
	/**
	 * The three keys are added only when the message and its rid are non-null; otherwise
	 * recvPushDoc is still reported, with an empty context. The id goes under lowercase docid,
	 * unlike the docId key used above.
	 */
	public static void reportPushDocReceived(PushMessage pushMessage,String actionSrc) {
		JSONObject json = new JSONObject();
		if(pushMessage!=null && null!=pushMessage.rid) {
			JsonUtil.putStringIfNotEmpty(json, "docid", pushMessage.rid);
			JsonUtil.putStringIfNotEmpty(json, "actionSrc", actionSrc);
			JsonUtil.putStringIfNotEmpty(json, "push_id", pushMessage.pushId);
		} 
		EventReporter.reportEvent(EventName.recvPushDoc,json);
	}
	/**
	 * viewResume and viewPause are logged locally only, since their EventName has sendRealTime
	 * false.
	 */
	public static void reportViewResume(String view) {
		JSONObject json = new JSONObject();
		if(view!=null ) {
			JsonUtil.putStringIfNotEmpty(json,"view", view);
		}
		EventReporter.reportEvent(EventName.viewResume, json);
	}
	public static void reportViewPause(String view) {
		JSONObject json = new JSONObject();
		if(view!=null) {
			JsonUtil.putStringIfNotEmpty(json, "view", view);
		}
		EventReporter.reportEvent(EventName.viewPause, json);
	}

	/**
	 * The tag argument fills buildNewsObject's srcType slot, so it lands under meta, listRank
	 * lands under srcType, and no tag key is set.
	 */
	public static void reportDocClick(String docId, String channelId,
			String srcDocId, String pushId, final ActionSource actionSrc,
			String tag, long timeElapsed, final int listRank, final String from, final String docSubChannel) {
		JSONObject json = buildNewsObject(docId, channelId, srcDocId, pushId,
				actionSrc, tag, listRank, null, from,docSubChannel);
		// Integer division truncates, e.g. a timeElapsed of 2500 is stored as 2.
		JsonUtil.putLong(json, "timeElapsed", timeElapsed / 1000);
		boolean isLoadSuccess = true;
		// In this path isLoadSuccess is always true and both load durations are always 0.
		JsonUtil.putBoolean(json, "isLoadSuccess", isLoadSuccess);
		long pageLoadDuration = 0;
		JsonUtil.putLong(json, "jsLoadDuration", pageLoadDuration);
		JsonUtil.putLong(json, "pageLoadDuration", pageLoadDuration);
		// Both events use the same object. clickDoc runs first and is real-time, so it adds
		// subType clickDoc to the object, and the leaveNews context carries that key too.
		EventReporter.reportEvent(EventName.clickDoc, json);
		EventReporter.reportEvent(EventName.leaveNews, json);
	}

	/**
	 * Following buildNewsObject's parameter order, tag is stored under meta, srcType under the
	 * srcType key and reason under tag. enterNews is logged locally only.
	 */
	public static void reportEnterNews(String docId, String channelId,
			String srcDocId, String pushId, final ActionSource actionSrc,
			String tag, int srcType, final String reason, final String from,
			final String docSubChannel) {
		JSONObject json = buildNewsObject(docId, channelId, srcDocId, pushId,
				actionSrc, tag, srcType, reason, from,docSubChannel);
		EventReporter.reportEvent(EventName.enterNews, json);
	}

	/**
	 * from fills the srcType slot, so it is stored under meta. srcType is fixed at 0, reason goes
	 * under tag, and null is passed as from, so no from key is written.
	 */
	public static void reportEnterVideo(String docId, String channelId,
			final ActionSource actionSrc, String from, final String reason,final String docSubChannel) {
		JSONObject json = buildNewsObject(docId, channelId, null, null,
				actionSrc, from, 0, reason, null, docSubChannel);
		EventReporter.reportEvent(EventName.enterVideo, json);
	}

	/**
	 * Returns a new object in which docid, date, meta, srcType and tag are always attempted.
	 * srcChannelid, srcDocid, push_id and subChannelName are added only when non-empty, and from
	 * only when non-null. The String parameter srcType is stored under meta, and the int listRank
	 * under srcType.
	 */
	public static JSONObject buildNewsObject(String docId, String channelId,
			String srcDocId, String pushId, final ActionSource actionSrc,
			String srcType, int listRank, String tag, final String from,
			final String subChannelName) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "docid", docId);
		if (channelId != null && channelId.length() > 0) {
			JsonUtil.putStringIfNotEmpty(json, "srcChannelid", channelId);
		}
		if (srcDocId != null && srcDocId.length() > 0) {
			JsonUtil.putStringIfNotEmpty(json, "srcDocid", srcDocId);
		}
		// actionSrc always gets a value: the source's sourceName, or "unknown" when no source is
		// given.
		if (null != actionSrc) {
			JsonUtil.putStringIfNotEmpty(json, "actionSrc", actionSrc.sourceName);
		} else
			JsonUtil.putStringIfNotEmpty(json, "actionSrc", "unknown");

		if (pushId != null && pushId.length() > 0)
			JsonUtil.putStringIfNotEmpty(json, "push_id", pushId);

		if (from != null)
			JsonUtil.putStringIfNotEmpty(json, "from", from);

		if(!TextUtils.isEmpty(subChannelName)) {
			JsonUtil.putStringIfNotEmpty(json, "subChannelName", subChannelName);
		}

		// The date comes from TimeFormatUtil when the object is built, so every call stamps its
		// own current time.
		String dateStr = TimeFormatUtil.getNowWithOffset();
		JsonUtil.putStringIfNotEmpty(json, "date", dateStr);
		JsonUtil.putStringIfNotEmpty(json, "meta", srcType);
		JsonUtil.putInt(json, "srcType", listRank);
		JsonUtil.putStringIfNotEmpty(json, "tag", tag);
		return json;
	}

	/**
	 * shareType is stored under meta and trackingSource under actionSrc. Unlike buildNewsObject,
	 * no default is substituted for a null source.
	 */
	public static void reportDocShare(String docId, String channelId,
			String trackingSource, String shareType) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "docid", docId);
		JsonUtil.putStringIfNotEmpty(json, "srcChannelid", channelId);
		JsonUtil.putStringIfNotEmpty(json, "actionSrc", trackingSource);
		String dateStr = TimeFormatUtil.getNowWithOffset();
		JsonUtil.putStringIfNotEmpty(json, "date", dateStr);
		JsonUtil.putStringIfNotEmpty(json, "meta", shareType);
		EventReporter.reportEvent(EventName.shareDoc, json);
	}

	/**
	 * Report a received push token.
	 * @param clientToken
	 */
	public static void reportPushToken(String clientToken) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "token", clientToken);
		EventReporter.reportEvent(EventName.receivePushToken, json);
	}

	/**
	 * timeToOpen is stored under the key code, and receivePushNews is logged locally only.
	 */
	public static void reportPushNewsReceived(String pushId, int timeToOpen) {
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "push_id", pushId);
		JsonUtil.putInt(json, "code", timeToOpen);
		EventReporter.reportEvent(EventName.receivePushNews, json);
	}

	/**
	 * Returns without reporting when lastView is null or checkedSet is empty; checkedSet itself
	 * must not be null. The set is copied to an array in its iteration order and stored under
	 * view_id, and the logged name is browser_channel.
	 */
	public static void reportBrowseChannel(String lastView,
			Set<String> checkedSet) {
		if (lastView == null || checkedSet.isEmpty())
			return;
		JSONObject json = new JSONObject();
		JsonUtil.putStringIfNotEmpty(json, "last_docid", lastView);
		String[] checkedArray = new String[checkedSet.size()];
		Iterator<String> it = checkedSet.iterator();
		int pos = 0;
		while (it.hasNext()) {
			checkedArray[pos] = it.next();
			++pos;
		}
		JsonUtil.putStringArray(json, "view_id", checkedArray);
		EventReporter.reportEvent(EventName.browseChannel, json);
	}

	/**
	 * An empty map reports nothing. The map and each of its set values must be non-null. Each
	 * entry becomes one {meta, docIds} object in checkedView, in HashMap iteration order, which is
	 * unspecified. Example: {"m1": {"a"}} gives checkedView [{"meta":"m1","docIds":["a"]}].
	 */
	public static void reportChangeChannel(
			HashMap<String, Set<String>> mChannelCheckedViews, String channelId, String from) {
		if (mChannelCheckedViews.size() > 0) {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (String meta : mChannelCheckedViews.keySet()) {
				JSONObject subJsonObject = new JSONObject();
				Set<String> docIdSet = mChannelCheckedViews.get(meta);
				String[] docIdArray = new String[docIdSet.size()];
				Iterator<String> it = docIdSet.iterator();
				int pos = 0;
				while (it.hasNext()) {
					docIdArray[pos] = it.next();
					++pos;
				}
				JsonUtil.putStringIfNotEmpty(subJsonObject, "meta", meta);
				JsonUtil.putStringArray(subJsonObject, "docIds", docIdArray);
				jsonArray.put(subJsonObject);
			}
			try {
				json.putOpt("checkedView", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonUtil.putStringIfNotEmpty(json, "srcChannelid", channelId);
			// subChannelName is taken from the from parameter and added only when it is non-empty.
			if(!TextUtils.isEmpty(from)) {
				JsonUtil.putStringIfNotEmpty(json, "subChannelName", from);
			}
			EventReporter.reportEvent(EventName.changeChannel, json);
		}
	}

	/**
	 * Writes straight to the local log rather than through reportEvent, so it is never sent in
	 * real time. Each VideoPlayStats field is stored under the key named beside it.
	 */
	public static void reportVideoPlayStats(VideoPlayStats stats) {
		if (stats == null)
			return;
		LogEvent event = new LogEvent(EventCategory.event.toString());
		JSONObject jsonObject = new JSONObject();
		JsonUtil.putStringIfNotEmpty(jsonObject, "url", stats.key);
		JsonUtil.putStringIfNotEmpty(jsonObject, "docid", stats.value);
		JsonUtil.putStringIfNotEmpty(jsonObject, "actionSrc", stats.extra);
		JsonUtil.putLong(jsonObject, "percent50", stats.createdAt);
		JsonUtil.putLong(jsonObject, "percent70", stats.updatedAt);
		JsonUtil
				.putLong(jsonObject, "percent100", stats.expiresAt);
		JsonUtil.putLong(jsonObject, "interactStartTime",
				stats.lastShownAt);
		// The subtype is the literal loadView, which has no EventName constant, filed under the
		// event category.
		event.setSubTypeWithContext("loadView", jsonObject);
		ReportLogWriter.write(event.toString());
	}

	/**
	 * sourceName is the string that buildNewsObject writes under actionSrc. Several sources share
	 * one channelType, e.g. PUSH_DIGEST and the three DIGEST_ sources all use pushDigestName.
	 */
	public enum ActionSource {
		STREAM("stream",
				AnalyticsTracker.streamPageName),
		STREAM_RECOMMENDATION_CHANNEL("streamRecommendationChannel",
				AnalyticsTracker.streamPageName),
		EXPLORE("explore",
				AnalyticsTracker.explorePageName),
		CHANNEL_FOLLOW_PAGE("channelFollowPage",
				AnalyticsTracker.channelFollowPageName),
		ARTICLE_WEB_VIEW("articleWebView",
				AnalyticsTracker.webViewPageName),
		ARTICLE_QUICK_VIEW("articleQuickView",
				AnalyticsTracker.quickViewPageName),
		ARTICLE_QUICK_VIEW_RELATED_NEWS("articleQuickViewRelatedNews",
				AnalyticsTracker.quickViewRelatedNewsPageName),
		ARTICLE_QUICK_VIEW_RELATED_CHANNEL("articleQuickViewRelatedChannel",
				AnalyticsTracker.quickViewRelatedChannelPageName),
		ME_FAVORITE("meFavorite",
				AnalyticsTracker.meFavoritePageName),
		ME_PUSH("mePush",
				AnalyticsTracker.mePushPageName),
		ME_HISTORY("meHistory",
				AnalyticsTracker.meHistoryPageName),
		PUSH("push",
				AnalyticsTracker.pushNotificationName),
		PULL("pull",
				AnalyticsTracker.pullNotificationName),
		PUSH_DIALOG("pushDialog",
				AnalyticsTracker.pushDialogName),
		DEEP_LINK("deepLink",
				AnalyticsTracker.deepLinkName),
		PUSH_DIGEST("pushDigest",
				AnalyticsTracker.pushDigestName),
		ME_DIGEST("meDigest",
				AnalyticsTracker.meDigestName),
		DIGEST_HEADLINE("digestHeadline",
				AnalyticsTracker.pushDigestName),
		DIGEST_CHANNEL("digestChannel",
				AnalyticsTracker.pushDigestName),
		DIGEST_VIDEO("digestVideo",
				AnalyticsTracker.pushDigestName),
		WIDGET("widget",
				AnalyticsTracker.widgetName),
		BEAUTY("beauty",
				AnalyticsTracker.beautyName),
		SIDEBAR("sidebar",
				AnalyticsTracker.sidebarName),
		NEXT("next",
				AnalyticsTracker.nextName),
		PREVIOUS("previous",
				AnalyticsTracker.previousName),
		INSTANCE_FEEDBACK("instantFeedback",
				AnalyticsTracker.instantFeedbackName);

		public final String sourceName;
		public final String channelType;

		ActionSource(String name, String channelType) {
			this.sourceName = name;
			this.channelType = channelType;
		}
	};

	/**
	 * toString returns the lowercase name, which reportEvent passes to LogEvent as the category.
	 */
	public enum EventCategory {
		click("click"), view("view"), event("event");
		public final String name;

		EventCategory(String name) {
			this.name = name;
		}

		@Override
		public final String toString() {
			return name;
		}
	}

	/**
	 * Each constant fixes the category, the string logged as the subtype, and whether reportEvent
	 * also sends the event in real time. The logged string can differ from the identifier:
	 * browseChannel logs browser_channel, and startOnboarding logs finishOnboarding.
	 */
	public enum EventName {
		clickExpRecChn(EventCategory.click, "clickExpRecChn", true),
		clickExpRecChnDoc(EventCategory.click, "clickExpRecChnDoc", true),
		clickExpRecChnBookBtn(EventCategory.click, "clickExpRecChnBookBtn", true),
		clickExpRecChnUnbookBtn(EventCategory.click, "clickExpRecChnUnbookBtn", true),
		clickDoc(EventCategory.click, "clickDoc", true),
		shareDoc(EventCategory.click, "shareDoc", true),
		likeDoc(EventCategory.click, "likeDoc", true),
		clickPushList(EventCategory.click, "clickPushList", true),
		browseChannel(EventCategory.click, "browser_channel", true),
		changeChannel(EventCategory.click, "changeChannel", true),
		recvPushDoc(EventCategory.event, "recvPushDoc", true),
		viewResume(EventCategory.view, "viewResume", false),
		viewPause(EventCategory.view, "viewPause", false),
		enterNews(EventCategory.click, "enterNews", false),
		leaveNews(EventCategory.view, "leaveNews", false),
		enterVideo(EventCategory.click, "enterVideo", false),
		clickVideo(EventCategory.click, "clickVideo", true),
		enterChannel(EventCategory.click, "enterChannel", false),
		viewOnboarding(EventCategory.view, "viewOnboarding", false),
		skipOnboarding(EventCategory.click, "skipOnboarding", false),
		startOnboarding(EventCategory.click, "finishOnboarding", false),
		pingDigestTable(EventCategory.event, "pingDailyDigestTimeTable", false),
		sendDigestPullRequest(EventCategory.event, "sendDigestPullRequest", false),
		receiveDigest(EventCategory.event, "receiveDigest", false),
		showDigestNotification(EventCategory.event, "showDigestNotification", false),
		showNotification(EventCategory.event, "showNotification", false),
		checkPlayService(EventCategory.event, "checkPlayService", false),
		receivePushToken(EventCategory.event, "receivePushToken", false),
		sendPushNews(EventCategory.event, "sendPushNews", false),
		receivePushNews(EventCategory.event, "receivePushNews", false), 
		enableWidget(EventCategory.event, "enableWidget", false),
		disableWidget(EventCategory.event, "disableWidget", false),		
		refreshWidget(EventCategory.event, "refreshWidget", false),
		streamScroll(EventCategory.event, "streamScroll", false),
		streamEnd(EventCategory.click, "streamEndRefresh", false),
		streamRefresh(EventCategory.click, "streamPullRefresh", false),
		networkChange(EventCategory.event, "networkChange", false),
		facebookAdView(EventCategory.view, "facebookAdView", false),
		facebookAdClick(EventCategory.click, "facebookAdClick",false),
		nullEvent(EventCategory.event, "nullEvent", false);

		public final String eventName;
		public final EventCategory category;
		public final boolean sendRealTime;
		public final boolean logToConsole;

		EventName(EventCategory cat, String name, boolean sendRealTime) {
			this.category = cat;
			this.eventName = name;
			this.sendRealTime = sendRealTime;
			this.logToConsole = false;
		}

		@Override
		public final String toString() {
			return eventName;
		}
	}

}
