/*
 * Lists the destinations the share UI can offer, each with a key, display title, icon and, for app
 * targets, the package and activity that handle it. Entries whose package and activity hold the
 * same key, such as "share_link", mark in-app actions instead of another app, and MORE and NULL
 * have neither. defaultTargets fixes which six entries are offered by default and in what order.
 */
package unnamed;

import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each target defines a broad category of external destinations such as Twitter.
 */
public enum ShareTarget {
    /**
     * Arguments are the share key, title, icon resource, package name and activity name, in the
     * order the constructor takes them.
     */
    MAIL("mail", "Mail", R.drawable.selector_share_mail, "com.android.email", "com.android.email.activity.MessageCompose"),
    SMS("sms", "Message", R.drawable.selector_share_sms, "com.android.mms", "com.android.mms.ui.ComposeMessageRouterActivity"),
    MORE("more", "更多", R.drawable.selector_share_more, null, null),
    SHARE_LINK("share_link", "Show All", R.drawable.selector_share_link, "share_link", "share_link"),
    SHARE_CONTENT("share_content", "More", R.drawable.selector_share_content, "share_content", "share_content"),
    SHARE_LIKE("share_like", "收藏", R.drawable.selector_share_like, "share_like", "share_like"),
    /**
     * Uses the same package and activity keys as SHARE_LIKE, so the two differ only in key, title
     * and icon.
     */
    SHARE_UNLIKE("share_unlike", "取消收藏", R.drawable.selector_share_unlike, "share_like", "share_like"),
    FACEBOOK("facebook", "Facebook", R.drawable.selector_share_facebook, "com.facebook", "com.facebook.FacebookActivity"),
    TWITTER("twitter", "Twitter", R.drawable.selector_share_twitter, "com.twitter", "com.twitter.sdk.android.tweetcomposer.TweetComposer"),
    CLIPBOARD("clipboard", "Copy URL", R.drawable.ic_clipboard, "share_clipboard", "share_clipboard"),
    /**
     * Has icon -1 and no package or activity.
     */
    NULL("null", "Null", -1, null, null);

    /** Default targets used to share. */
    public static List<ShareTarget> defaultTargets = new ArrayList<ShareTarget>();
    static {
        // The order of these adds is the order the defaults are listed in.
        defaultTargets.add(FACEBOOK);
        defaultTargets.add(TWITTER);
        defaultTargets.add(SMS);
        defaultTargets.add(MAIL);
        defaultTargets.add(CLIPBOARD);
        defaultTargets.add(SHARE_LINK);
    }

    /** Text title describing target. */
    public final String title;
    /** Package name of target. */
    public final String packageName;
    /** Activity name of target. */
    public final String activityName;
    /** Key of the target, also returned by toString(). */
    public final String shareKey;
    /** Share icon resource. */
    public int iconResId;

    ShareTarget(String shareKey, String title, int resId, String packageName, String activityName) {
        this.title = title;
        this.iconResId = resId;
        this.shareKey = shareKey;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public static List<ShareTarget> getDefaultTargets() {
        // Returns the shared static list itself, so a change made through it is seen by every
        // later caller.
        return defaultTargets;
    }


    @Override
    public String toString() {
        // Returns the key, so MAIL prints as "mail".
        return shareKey;
    }

}
