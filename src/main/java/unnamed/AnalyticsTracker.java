/*
 * Turns app interactions into analytics calls: each public static method builds a JSONObject of
 * properties and hands it either to AnalyticsClient.setUserProperties for user-level attributes
 * (theme, buckets, referrer params, ids) or to AnalyticsClient.logEvent under one of the private
 * event names. The private logEvent helper also forwards its event to AppsFlyerLib.trackEvent, and
 * so does trackArticleView; the other methods report only to AnalyticsClient. init starts the
 * AnalyticsClient singleton, sets the base user properties and starts AppsFlyer tracking. Apart
 * from the static name and key strings and feedbackDelay, the class holds no state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.HipuApplication$4;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.data.NewsTag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventReporter.ActionSource;

public final class AnalyticsTracker {
	/**
	 * Public page and control labels; no method of this class reads them, and several share their
	 * text with the private event names below, for example welcomePageName and welcomeEvent are
	 * both "Welcome Page".
	 */
	public static String welcomePageName = "Welcome Page";
	public static String explorePageName = "Explore Page";
	public static String streamPageName = "Stream Page";
	public static String channelFollowPageName = "Channel Follow Page";
	public static String articlePageName = "Article Page";
	public static String quickViewPageName = "QuickView Page";
	public static String webViewPageName = "WebView Page";
	public static String quickViewRelatedNewsPageName = "QuickView RelatedNews Page";
	public static String quickViewRelatedChannelPageName = "QuickView RelatedChannel Page";
	public static String meFavoritePageName = "Me Favorite Page";
	public static String meHistoryPageName = "Me History Page";
	public static String mePushPageName = "Me Push Page";

	public static String pushNotificationName = "Push Notification";
	public static String pullNotificationName = "Pull Notification";
	public static String pushDialogName = "Push Dialog";
	
	public static String deepLinkName = "Deep Link";
	
	public static String searchPageName = "Search Page";
	public static String loginPageName = "Login Page";
	
	public static String pushDigestName = "Push Digest";
	public static String meDigestName = "Me Digest";
	
	public static String channelTagName = "Channel Tag";
	
	public static String naviBarName = "Navi Bar";
	public static String swipeName = "Swipe";
	
	public static String settingsPageName = "Settings Page";
	public static String widgetName = "Widget";
	public static String mePageName = "Me Page";
	
	public static String beautyName = "Beauty";
	public static String sidebarName = "Sidebar";
	
	public static String nextName = "Next";
	
	public static String previousName = "Previous";

	public static String longPressName = "Long Press";

	public static String instantFeedbackName = "Instant Feedback";

	public static String promoteCarouselName = "Promote Carousel";

	public static String promoteSingleChannelName = "Promote Single Channel";
	public static String localPopupName = "Local popup";
	public static String channelTagLabel = "Channel tag";
	
	public static String facebookName = "Facebook";
	public static String emailName = "Email";
	public static String guestName = "Guest";
	public static String loginPageTitle = "Login Page";
	public static String channelOverviewName = "Channel Overview";
	public static String quickViewOverviewName = "QuickView Overview";
	public static String openName = "Open";
	public static String editName = "Edit";
	public static String moveName = "Move";
	public static String deleteName = "Delete";
	public static String doneName = "Done";
	public static String streamOpenName = "Stream Open";
	public static String topSitesName = "Top Sites";
	public static String topTopicsName = "Top Topics";
	public static String textSearchName = "Text Search";
	public static String otherTopicsName = "Other Topics";
	public static String trendingName = "Trending";
	public static String historyName = "History";
	public static String enterButtonName = "Enter Button";
	public static String facebookShareName = "Facebook";
	public static String twitterName = "Twitter";
	public static String emailShareName = "Email";
	public static String copyLinkName = "Copy Link";
	public static String imageName = "Image";
	public static String smsName = "SMS";
	public static String browserName = "Browser";
	public static String clipboardName = "Clipboard";
    /**
     * Private event names, passed as the first argument to AnalyticsClient.logEvent or to the
     * private logEvent helper; each event method picks one of these.
     */
    private static String welcomeEvent = "Welcome Page";
    private static String articleEvent = "Article Page";
    private static String videoEvent = "Video Page";
    private static String streamEvent = "Stream Page";
    private static String meEvent = "Me Page";
    private static String exploreEvent = "Explore Page";
    private static String channelFollowEvent = "Channel Follow Page";
    private static String followButtonEvent = "Follow Button";
    private static String favoriteButtonEvent = "Favorite Button";
    private static String shareButtonEvent = "Share Button";
    private static String shareSendEvent = "Share Send";
    private static String searchEvent = "Search";
    private static String searchActionEvent = "Search Action";
    private static String quickViewButtonEvent = "Quick View Button";
    private static String commentButtonEvent = "Comment Button";
    private static String postCommentEvent = "Post Comment";
    private static String loginEvent = "Login Page";
    private static String loginButtonEvent = "Login Button";
    private static String tutorialWalkthroughEvent = "Tutorial Walkthrough";
    private static String channelManagementEvent = "Channel Management";
    private static String onboardingTopicsEvent = "Onboarding Topics";
    private static String onboardingSitesEvent = "Onboarding Sites";
    private static String onboardingSkipEvent = "Onboarding Skip";
    private static String onboardingStartEvent = "Onboarding Start";
    private static String separatorRefreshEvent = "Separator Refresh";
    private static String changeChannelEvent = "Change Channel";
	private static String viewScreenEvent = "View Screen";
    private static String exitAppEvent = "Exit App";
    private static String checkPlayServiceEvent = "Check Play Service";
	private static String youtubeInitEvent = "Youtebe Init";
    private static String enableWidgetEvent = "Enable Widget";
    private static String disableWidgetEvent = "Disable Widget";
    private static String refreshWidgetEvent = "Refresh Widget";
    private static String showUpdateEvent = "Show Update";
    private static String updateActionEvent = "Update Action";
    private static String streamScrollEvent = "Stream Scroll";
    private static String streamPullRefreshEvent = "Stream Pull Refresh";
    private static String streamEndRefreshEvent = "Stream End Refresh";
    private static String notificationEvent = "Notification";
    private static String loadImageEvent = "Load Image";
    private static String openSidebarEvent = "Open Sidebar";
    private static String openThemeEvent = "Open Theme";
    private static String changeThemeEvent = "Change Theme";
    private static String nightModeEvent = "Night Mode";
    private static String longPressEvent = "Long Press";
	private static String negativeFeedbackEvent = "Negative Feedback";
	private static String showFacebookPopupEvent = "Show Facebook Popup";
	private static String likeFacebookPageEvent = "Like Facebook Page";
	private static String cancelFacebookPopupEvent = "Cancel Facebook Popup";
	private static String facebookAdsLoadEvent = "Facebook AdsMgr load";
	private static String facebookAdsLoadSuccessEvent = "Facebook AdsMgr load success";
	private static String facebookAdsLoadFailedEvent = "Facebook AdsMgr load failed";
	private static String facebookAdClickEvent = "Facebook AD click";
	private static String facebookAdViewEvent = "Facebook AD view";
	private static String facebookInterstitialViewEvent = "Facebook Interstitial view";
	private static String facebookInterstitialClickEvent = "Facebook Interstitial click";

	private static String pullNotificationEvent = "Pull Notification";

	private static String pullReceivedEvent = "Pull Received";
	private static String pushReceivedEvent = "Push Received";
	private static String showNotificationEvent = "Show Notification";
	private static String showPushDialogEvent = "Show Push Dialog";
	private static String closePushDialogEvent = "Close Push Dialog";


    /**
     * Property keys shared by the event methods; sourcePageKey and channelNameKey are also the
     * keys logEvent puts in the map it forwards to AppsFlyerLib.
     */
    private static String sourcePageKey = "Source Page";
    private static String channelNameKey = "Channel Name";
    private static String stateKey = "State";
    private static String cardTypeKey = "Card Type";
    private static String loginButtonTypeKey = "Login Button Type";
    private static String tutorialPageKey = "Tutorial Page";
    private static String docIdKey = "docid";

	/**
	 * Passed unchanged as the second argument of AnalyticsClient.logRevenue after each ad click
	 * and each interstitial click.
	 */
	private static double feedbackDelay = 0.3;

    /**
     * Brings up the AnalyticsClient singleton with five calls in a fixed order (prepare,
     * initialize with the key, configure, attach to the application, start), then sends base user
     * properties and the current theme label before starting AppsFlyer tracking.
     */
    public static void init(Context context, String googleAnalyticsKey, String userId, String distributionChannel) {
        AnalyticsClient ins = AnalyticsClient.getInstance();
        HipuApplication app = HipuApplication.getInstance();
        ins.prepare();
        ins.initialize(context, googleAnalyticsKey);
        ins.configure();
        ins.attach(app);
        ins.start();
		// A JSONException while building baseProps is only printed; setUserProperties still runs
		// with whatever keys were put.
		JSONObject baseProps = new JSONObject();
		try {
			baseProps.put("appid", "sample_app");
			baseProps.put("distributionChannel", distributionChannel);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsClient.getInstance().setUserProperties(baseProps);
        trackTheme(app.theme.label);

		HipuApplication self = HipuApplication.getInstance();

		// Every AppsFlyerLib call in this block shares one catch, so a failure in startTracking
		// skips the sender id, user id and listener steps, but trackUserId below still runs.
		try{
			AppsFlyerLib.getInstance().startTracking(HipuApplication.getInstance(), self
					.getString(R.string.apps_flyer_key));

			AppsFlyerLib.getInstance()
					.setGCMProjectNumber(self.getString(R.string.gcm_defaultSenderId));

			// A null userId skips setCustomerUserId here, while an empty one still reaches it.
			if (userId != null) {
				AppsFlyerLib.getInstance().setCustomerUserId(userId);
			}

			// The conversion listener is registered only while the preference sent_media_source
			// reads false, with false also given as the fallback when it is unset.
			if (!PreferenceUtils.getBoolean("sent_media_source", false)) {
				AppsFlyerLib.getInstance().registerConversionListener(self, new HipuApplication$4(self));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

        // For a non-empty id this repeats the AppsFlyerLib setCustomerUserId call made above.
        trackUserId(userId);
    }

    /**
     * Sends mediaSource as a single user property; unlike trackCampaignId it has no null or empty
     * check.
     */
    public static void trackMediaSource(String mediaSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("mediaSource", mediaSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().setUserProperties(props);

    }

    /**
     * Null or empty ids send nothing.
     */
    public static void trackCampaignId(String campaignId) {
        if ((campaignId != null) && (campaignId.length() > 0)) {
            JSONObject props = new JSONObject();
            try {
                props.put("campId", campaignId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsClient.getInstance().setUserProperties(props);
        }
    }

    /**
     * init calls this with app.theme.label; the theme goes out as a user property, not an event.
     */
    public static void trackTheme(String name) {
        JSONObject props = new JSONObject();
        try {
            props.put("theme", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().setUserProperties(props);
    }

    /**
     * Prefixes each key with cd-, so a map entry plan to pro becomes the user property cd-plan =
     * pro; all dimensions go out in one setUserProperties call. Under org.json, putting a null
     * value removes the key instead of storing it.
     */
    public static void trackCustomDimensions(Map<String, String> customDimensions) {
        JSONObject props = new JSONObject();
        for (String key : customDimensions.keySet()) {
            String value = customDimensions.get(key);
            try {
                props.put("cd-" + key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AnalyticsClient.getInstance().setUserProperties(props);

    }

    /**
     * Parses a query-string style referrer: it splits on & into pairs, splits each pair on =,
     * URL-decodes both halves as UTF-8 and stores them as rf-name. For example
     * "utm_source=ad%20net&debug" gives rf-utm_source = "ad net" and rf-debug = "". Only the first
     * two = parts are used, so "a=b=c" stores rf-a = "b".
     */
    public static void trackReferrerParams(String referrerParams) {
        String[] params = referrerParams.split("&");
        JSONObject props = new JSONObject();
        for (String paramSet : params) {
            String[] paramSetSplit = paramSet.split("=");
            String paramName;
            String paramValue = "";
            try {
                paramName = URLDecoder.decode(paramSetSplit[0], "UTF-8");
                // String.split drops trailing empty strings, so "name=" yields one part and the
                // value stays empty.
                if (paramSetSplit.length > 1) {
                    paramValue = URLDecoder.decode(paramSetSplit[1], "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }
            try {
                props.put("rf-" + paramName, paramValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // All parsed pairs go out in one setUserProperties call, which still runs when every pair
        // was skipped.
        AnalyticsClient.getInstance().setUserProperties(props);
    }

	/**
	 * Sends the deep link as the user property deferredLink, put through
	 * JsonUtil.putStringIfNotEmpty.
	 */
	public static void trackDeferredLink(String deepLink) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "deferredLink", deepLink);
		AnalyticsClient.getInstance().setUserProperties(props);
	}

	/**
	 * Records the boolean as the user property youtubeInstall.
	 */
	public static void trackYoutubeInstall(boolean installed) {
		JSONObject props = new JSONObject();
		try {
			props.put("youtubeInstall", installed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsClient.getInstance().setUserProperties(props);
	}

	/**
	 * Logs youtubeInitEvent with an optional code property; this is an event, whereas
	 * trackYoutubeInstall sets a user property.
	 */
	public static void trackYoutubeInit(String code) {
		JSONObject eventProps = new JSONObject();
		JsonUtil.putStringIfNotEmpty(eventProps, "code", code);
		AnalyticsClient.getInstance().logEvent(youtubeInitEvent, eventProps, false);
	}

    /**
     * Null or empty ids do nothing; otherwise the id goes to AnalyticsClient as the user property
     * userId and to AppsFlyerLib as the customer user id.
     */
    public static void trackUserId(String userId) {
        if ((userId != null) && (userId.length() > 0)) {
            JSONObject props = new JSONObject();
            try {
                props.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsClient.getInstance().setUserProperties(props);

            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }

    }

    /**
     * Sends every bucket in one JSONArray under buckets, plus one bucket-prefix property for each
     * bucket containing a hyphen, split at the first hyphen only. For example ["feed-B",
     * "ui-v2-dark", "plain"] yields bucket-feed = "B" and bucket-ui = "v2-dark", while "plain"
     * appears only in the array. Two buckets with the same prefix leave the later value. A null
     * list sends nothing.
     */
    public static void trackBuckets(List<String> abTestBuckets) {
        if (abTestBuckets != null) {
            JSONObject props = new JSONObject();
            JSONArray buckets = new JSONArray();
            for (String bucket : abTestBuckets) {
                // Null entries still go into the array; only the per-prefix property skips them.
                buckets.put(bucket);
                if (bucket != null) {
                    String[] bucketParts = bucket.split("-", 2);
                    if (bucketParts.length == 2) {
                        try {
                            props.put("bucket-" + bucketParts[0], bucketParts[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                props.put("buckets", buckets);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            AnalyticsClient.getInstance().setUserProperties(props);
        }
    }

    /**
     * Logs articleEvent to AnalyticsClient with tag, docid, source page, from, sub channel and
     * channel name, then reports the same event name to AppsFlyerLib with a narrower map holding
     * only source page, channel name and tag.
     */
    public static void trackArticleView(ActionSource actionSource, String channelName, String tag, String docid, String from, String subChannelId) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, "tag", tag);
        JsonUtil.putStringIfNotEmpty(props, docIdKey, docid);
        if (actionSource != null) {
            JsonUtil.putStringIfNotEmpty(props, sourcePageKey, actionSource.channelType);
        }
        if (from != null) {
            JsonUtil.putStringIfNotEmpty(props, "from", from);
        }
		if (!TextUtils.isEmpty(subChannelId)) {
			JsonUtil.putStringIfNotEmpty(props, "Sub Channel", subChannelId);
		}
        JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
        AnalyticsClient.getInstance().logEvent(articleEvent, props, false);

        // Unlike the JSON props, this map takes channelName and tag as given, including null;
        // Source Page is left out only when actionSource is null.
        Map<String,Object> eventValues = new HashMap<String, Object>();
        if (actionSource != null) {
            eventValues.put("Source Page", actionSource.channelType);
        }
        eventValues.put("Channel Name", channelName);
        eventValues.put("tag", tag);
        AppsFlyerLib.getInstance().trackEvent(HipuApplication.getInstance(), articleEvent, eventValues);
    }

	/**
	 * Uses the same properties as trackArticleView minus from, but reports to AnalyticsClient
	 * only, not to AppsFlyerLib.
	 */
	public static void trackVideoView(ActionSource actionSource, String channelName, String tag, String docId,String subChannelId) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "tag", tag);
		JsonUtil.putStringIfNotEmpty(props, docIdKey, docId);
		if (actionSource != null) {
			JsonUtil.putStringIfNotEmpty(props, sourcePageKey, actionSource.channelType);
		}
		if (!TextUtils.isEmpty(subChannelId)) {
			JsonUtil.putStringIfNotEmpty(props, "Sub Channel", subChannelId);
		}
		JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		AnalyticsClient.getInstance().logEvent(videoEvent, props, false);
	}


    /**
     * Goes through the private logEvent with both arguments null, so AnalyticsClient gets null
     * props and AppsFlyerLib an empty map; the other no-argument track methods below work the same
     * way.
     */
    public static void trackWelcome() {
        logEvent(welcomeEvent, null, null);
    }

    public static void trackExitApp() {
        logEvent(exitAppEvent, null, null);
    }

    /**
     * Logs one Change Channel event carrying channel name, lastPosition and sub channel, then a
     * run of View Screen events. For currentPosition 12 that is 12 / 5 = 2 plus one, so three View
     * Screen events; positions 0 to 4 give one. Integer division truncates toward zero, so -3
     * still gives one event and -7 gives none.
     */
    public static void trackChannelChange(String channelName, String subChannelId,int currentPosition) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		JsonUtil.putInt(props, "lastPosition", currentPosition);
		if (!TextUtils.isEmpty(subChannelId)) {
			JsonUtil.putStringIfNotEmpty(props, "Sub Channel", subChannelId);
		}
        AnalyticsClient.getInstance().logEvent(changeChannelEvent, props, false);

		// one "View Screen" event per five scrolled positions
		int screenCount = currentPosition / 5;
		screenCount ++;
		// lastPosition is removed only after the Change Channel call, so the View Screen events
		// carry just the channel name and sub channel.
		props.remove("lastPosition");
		for (int i = 0; i < screenCount; i ++) {
			AnalyticsClient.getInstance().logEvent(viewScreenEvent, props, false);
		}


    }

    /**
     * Goes through logEvent, so it also reaches AppsFlyerLib; trackStreamOpen logs the same
     * streamEvent name to AnalyticsClient alone, with a sub channel added.
     */
    public static void trackStreamView(String sourcePageName, String channelName) {
        logEvent(streamEvent, sourcePageName, channelName);
    }

    public static void trackStreamOpen(String sourcePageName, String channelName,String subChannelId) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, sourcePageKey, sourcePageName);
        JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		if (!TextUtils.isEmpty(subChannelId)) {
			JsonUtil.putStringIfNotEmpty(props, "Sub Channel", subChannelId);
		}
        AnalyticsClient.getInstance().logEvent(streamEvent, props, false);
    }

    public static void trackChannelFollowView(String sourcePageName, String channelName) {
        logEvent(channelFollowEvent, sourcePageName, channelName);
    }

    /**
     * The channel name is sent under the Source Page key, because logEvent takes it as its second
     * argument.
     */
    public static void trackFollowButton(String channelName) {
        logEvent(followButtonEvent, channelName, null);
    }

    /**
     * Stores the channel name under Source Page; Card Type is added only when non-null and
     * non-empty, and Position Num only when position is 0 or more, so -1 leaves it out.
     */
    public static void trackFollowButtonDetail(String channelName,String cardType,int position) {
        JSONObject props = new JSONObject();
        try {
            props.put(sourcePageKey, channelName);
            if ((cardType != null) && (cardType.length() > 0)) {
                props.put(cardTypeKey, cardType);
            }
            if (position >= 0) {
                props.put("Position Num", position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(followButtonEvent, props, false);
    }

    public static void trackFavoriteButton(String sourcePageName) {
        logEvent(favoriteButtonEvent, sourcePageName, null);
    }

    /**
     * Only AnalyticsClient receives this event; docid and source page both go through
     * JsonUtil.putStringIfNotEmpty.
     */
    public static void trackShareButton(String sourcePageName, String docid) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, docIdKey, docid);
        JsonUtil.putStringIfNotEmpty(props, sourcePageKey, sourcePageName);
        AnalyticsClient.getInstance().logEvent(shareButtonEvent, props, false);
    }

    public static void trackShareSend(String shareTarget, String docid) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, docIdKey, docid);
        JsonUtil.putStringIfNotEmpty(props, "Share Target", shareTarget);
        AnalyticsClient.getInstance().logEvent(shareSendEvent, props, false);

    }

    /**
     * The query is sent under Source Page, as logEvent's second argument.
     */
    public static void trackSearch(String query) {
        logEvent(searchEvent, query, null);
    }

    /**
     * The action string is stored under the key Position.
     */
    public static void trackSearchAction(String action) {
        JSONObject props = new JSONObject();
        try {
            props.put("Position", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(searchActionEvent, props, false);
    }

    /**
     * State is stored as the text On or Off rather than as a boolean.
     */
    public static void trackQuickViewButton(boolean onoff) {
        JSONObject props = new JSONObject();
        try {
            props.put(stateKey, onoff ? "On" : "Off");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(quickViewButtonEvent, props, false);
    }

    public static void trackCommentButton() {
        logEvent(commentButtonEvent, null, null);
    }

    public static void trackPostComment() {
        logEvent(postCommentEvent, null, null);
    }

    public static void trackExploreView() {
        logEvent(exploreEvent, null, null);
    }

    public static void trackMeView() {
        logEvent(meEvent, null, null);
    }

    public static void trackLoginView() {
        logEvent(loginEvent, null, null);
    }

    /**
     * actionSource must be non-null here, since its channelType is read without the check that
     * trackArticleView makes.
     */
    public static void trackChannelManagement(String property, ActionSource actionSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Property", property);
            props.put(sourcePageKey, actionSource.channelType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(channelManagementEvent, props, false);

    }

    /**
     * Both values are put as given; under org.json a null value leaves its key out.
     */
    public static void trackLoginButton(String loginButtonType, String tutorialPage) {
        JSONObject props = new JSONObject();
        try {
            props.put(loginButtonTypeKey, loginButtonType);
            props.put(tutorialPageKey, tutorialPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(loginButtonEvent, props, false);
    }

    public static void trackTutorialWalkthrough(String tutorialPage) {
        JSONObject props = new JSONObject();
        try {
            props.put(tutorialPageKey, tutorialPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(tutorialWalkthroughEvent, props, false);
    }

    public static void trackOnboardingTopics() {
        logEvent(onboardingTopicsEvent, null, null);
    }

    public static void trackOnboardingSites() {
        logEvent(onboardingSitesEvent, null, null);
    }

    public static void trackOnboardingSkip() {
        logEvent(onboardingSkipEvent, null, null);
    }

    /**
     * followCount is stored as a number under Follow Count.
     */
    public static void trackOnboardingStart(int followCount) {
        JSONObject props = new JSONObject();
        try {
            props.put("Follow Count", followCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsClient.getInstance().logEvent(onboardingStartEvent, props, false);
    }

    /**
     * Uses actionSource.channelType itself as the event name, with no properties; actionSource
     * must be non-null.
     */
    public static void trackChannelOpen(ActionSource actionSource) {
        logEvent(actionSource.channelType, null, null);
    }

    public static void trackSeparatorRefresh() {
        logEvent(separatorRefreshEvent, null, null);
    }

    public static void trackEnableWidget() {
        logEvent(enableWidgetEvent, null, null);
    }

    public static void trackDisableWidget() {
        logEvent(disableWidgetEvent, null, null);
    }

    public static void trackRefreshWidget() {
        logEvent(refreshWidgetEvent, null, null);
    }

    /**
     * Logs updateActionEvent with the boolean agree property.
     */
    public static void trackUpdateAction(boolean update) {
        JSONObject props = new JSONObject();
        JsonUtil.putBoolean(props, "agree", update);
        AnalyticsClient.getInstance().logEvent(updateActionEvent, props, false);
    }

    /**
     * The channel name is the only property, under Channel Name, and the event also reaches
     * AppsFlyerLib through logEvent.
     */
    public static void trackStreamScroll(String channelName) {
        logEvent(streamScrollEvent, null, channelName);
    }

    public static void trackStreamPullRefresh() {
        logEvent(streamPullRefreshEvent, null, null);
    }

    public static void trackStreamEndRefresh() {
        logEvent(streamEndRefreshEvent, null, null);
    }

    /**
     * notificationEvent, loadImageEvent and nightModeEvent each carry one boolean on property;
     * only the event name tells them apart.
     */
    public static void trackNotification(boolean on) {
        JSONObject props = new JSONObject();
        JsonUtil.putBoolean(props, "on", on);

        AnalyticsClient.getInstance().logEvent(notificationEvent, props, false);
    }

    public static void trackLoadImage(boolean on) {
        JSONObject props = new JSONObject();
        JsonUtil.putBoolean(props, "on", on);
        AnalyticsClient.getInstance().logEvent(loadImageEvent, props, false);

    }

    public static void trackNightMode(boolean on) {
        JSONObject props = new JSONObject();
        JsonUtil.putBoolean(props, "on", on);
        AnalyticsClient.getInstance().logEvent(nightModeEvent, props, false);

    }

    public static void trackOpenSidebar() {
        logEvent(openSidebarEvent, null, null);
    }

    public static void trackOpenTheme() {
        logEvent(openThemeEvent, null, null);
    }

    /**
     * Logs the theme as an event, whereas trackTheme sets it as a user property.
     */
    public static void trackChangeTheme(String theme) {
        JSONObject props = new JSONObject();
        JsonUtil.putStringIfNotEmpty(props, "theme", theme);
        AnalyticsClient.getInstance().logEvent(changeThemeEvent, props, false);
    }

    /**
     * The three popup methods share the Channel Name and Page Name keys; the like-page method
     * below adds the boolean liked.
     */
    public static void trackShowFacebookPopup(String channelName, String pageName) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		JsonUtil.putStringIfNotEmpty(props, "Page Name", pageName);
		AnalyticsClient.getInstance().logEvent(showFacebookPopupEvent, props, false);
    }

    public static void trackLikeFacebookPage(String channelName, String pageName, boolean success) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		JsonUtil.putStringIfNotEmpty(props, "Page Name", pageName);
		JsonUtil.putBoolean(props, "liked", success);
		AnalyticsClient.getInstance().logEvent(likeFacebookPageEvent, props, false);
    }

	public static void trackCancelFacebookPopup(String channelName, String pageName) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, channelNameKey, channelName);
		JsonUtil.putStringIfNotEmpty(props, "Page Name", pageName);
		AnalyticsClient.getInstance().logEvent(cancelFacebookPopupEvent, props, false);
	}

	/**
	 * The two push dialog events pass true as logEvent's third argument, where every other event
	 * in this class passes false.
	 */
	public static void trackShowPushDialog(String pushId) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "pushId", pushId);
		AnalyticsClient.getInstance().logEvent(showPushDialogEvent, props, true);
	}

	public static void trackClosePushDialog(String pushId) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "pushId", pushId);
		AnalyticsClient.getInstance().logEvent(closePushDialogEvent, props, true);
	}

    public static void trackLongPress(String channelName) {
        logEvent(longPressEvent, null, channelName);
    }

    /**
     * Joins the tag names with single spaces and trims the trailing one, so tags A and B give name
     * = "A B"; a null or empty list leaves name out. sourcePage is stored under Channel Name.
     */
    public static void trackNegativeFeedback(String sourcePage, List<NewsTag> tags){
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, channelNameKey, sourcePage);
		if (tags != null && tags.size() > 0) {
			StringBuilder tagsStr = new StringBuilder();
			for (NewsTag newsTag : tags) {
				tagsStr.append(newsTag.name).append(" ");
			}
			JsonUtil.putStringIfNotEmpty(props, "name", tagsStr.toString().trim());
		}
		AnalyticsClient.getInstance().logEvent(negativeFeedbackEvent, props, false);
	}

	/**
	 * Logs the click with placement, position, source page, channel id and name and the ad texts,
	 * then calls logRevenue with the placement id and feedbackDelay. adTitle, adBody and
	 * callToAction are each added only when non-null.
	 */
	public static void trackFacebookAdClick(String placementId, int pos, ActionSource actionSource, String channelId, String channelName, String adTitle, String adBody, String callToAction) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "placement_id", placementId);
		JsonUtil.putInt(props, "position", pos);
		if (actionSource != null) {
			JsonUtil.putStringIfNotEmpty(props, "Source Page", actionSource.channelType);
		}
		JsonUtil.putStringIfNotEmpty(props, "channelID", channelId);
		JsonUtil.putStringIfNotEmpty(props, "Channel Name", channelName);
		if (adTitle != null) {
			JsonUtil.putStringIfNotEmpty(props, "adTitle", adTitle);
		}
		if (adBody != null) {
			JsonUtil.putStringIfNotEmpty(props, "adBody", adBody);
		}
		if (callToAction != null) {
			JsonUtil.putStringIfNotEmpty(props, "callToAction", callToAction);
		}
		AnalyticsClient.getInstance().logEvent(facebookAdClickEvent, props, false);
		AnalyticsClient.getInstance().logRevenue(placementId, feedbackDelay);
	}

	/**
	 * An interstitial view logs an event only; the click below also calls logRevenue.
	 */
	public static void trackFacebookInterstitialView(String placementId) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "placement_id", placementId);
		AnalyticsClient.getInstance().logEvent(facebookInterstitialViewEvent, props, false);
	}

	public static void trackFacebookInterstitialClick(String placementId) {
		JSONObject props = new JSONObject();
		JsonUtil.putStringIfNotEmpty(props, "placement_id", placementId);
		AnalyticsClient.getInstance().logEvent(facebookInterstitialClickEvent, props, false);
		AnalyticsClient.getInstance().logRevenue(placementId, feedbackDelay);
	}

	/**
	 * Shared path for the simple events: props is built only when sourcePageName or channelName is
	 * non-null, so AnalyticsClient gets null props otherwise. A parallel map with the same keys
	 * goes to AppsFlyerLib.trackEvent, which receives a map on every call, empty when both
	 * arguments are null.
	 */
	private static void logEvent(String eventName, String sourcePageName, String channelName) {
		JSONObject props = null;
		Map<String,Object> eventValues = new HashMap<String, Object>();

		if (sourcePageName != null || channelName != null) {
			props = new JSONObject();

			try {
				if (sourcePageName != null) {
					props.put(sourcePageKey, sourcePageName);
					eventValues.put(sourcePageKey, sourcePageName);
				}
				if (channelName != null) {
					props.put(channelNameKey, channelName);
					eventValues.put(channelNameKey, channelName);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		new StringBuilder("log event:").append(eventName).append(";source:").append(sourcePageName)
				.append("; channel:").append(channelName);
		AnalyticsClient.getInstance().logEvent(eventName, props, false);
		AppsFlyerLib.getInstance().trackEvent(HipuApplication.getInstance(), eventName, eventValues);
	}

}
