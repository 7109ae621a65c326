/*
 * Builds one analytics record as a JSON object whose common fields are filled when the event is
 * constructed: account state, app version and build, device, network, session and bucket ids.
 * Package values read from the package manager are cached in static fields, so later events skip
 * the lookup, and a failed lookup leaves the cache null so it is retried next time. Callers then
 * add a subtype, optional context object or extra pairs and call toString to get the JSON text to
 * send.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.LinkedList;

import org.json.JSONObject;

public class LogEvent {
    private static final String TAG = LogEvent.class.getSimpleName();
    /**
     * Process-wide caches shared by all events; null means not yet read or the last read failed.
     */
    static String cachedVersionName = null;
    static String cachedChannel = null;
    static String cachedChannelId = null;
    static String cachedBuildNumber = null;
    protected JSONObject params;
    String type;

    public LogEvent(String eventType) {
        this.params = new JSONObject();
        this.type = "click";
        // The type must be set before populateParams runs, because that method copies this.type
        // into the "type" field.
        this.type = eventType;
        populateParams();
    }

    public LogEvent() {
        this.params = new JSONObject();
        this.type = "click";
        populateParams();
    }

    /**
     * On any lookup error the stack trace is printed and the cached value, still null, is
     * returned.
     */
    public static String getVersionName() {
        if (cachedVersionName != null) {
            return cachedVersionName;
        }
        PackageInfo pi = null;
        try {
            pi = HipuApplication.getInstance().getBaseContext().getPackageManager().getPackageInfo(HipuApplication.getInstance().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pi != null) {
            cachedVersionName = pi.versionName;
        }
        return cachedVersionName;
    }

    public static String getDistributionChannel() {
        if (cachedChannel != null) {
            return cachedChannel;
        }
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled
            // in; a missing entry or a failed lookup leaves the cache null.
            cachedChannel = (String) HipuApplication.getInstance().getBaseContext().getPackageManager().getApplicationInfo(HipuApplication.getInstance().getPackageName(), 128).metaData.get("DISTRIBUTION_CHANNEL");
        } catch (Exception e) {
        }
        return cachedChannel;
    }

    public static String getChannelId() {
        if (cachedChannelId == null) {
            try {
                // A missing meta-data key makes toString throw, which the catch swallows, so the
                // method returns null.
                cachedChannelId = HipuApplication.getInstance().getBaseContext().getPackageManager().getApplicationInfo(HipuApplication.getInstance().getPackageName(), 128).metaData.get("YIDIAN_CHNID").toString();
            } catch (Exception e) {
            }
        }
        return cachedChannelId;
    }

    private void populateParams() {
        String userName;
        UserAccount userData = SessionManager.getInstance().getAccount();
        // The log token is the numeric user id as text.
        String token = String.valueOf(userData.userId);
        String userName2 = userData.userName;
        // Accounts without a name or with the "HG_" prefix are guests
        if (TextUtils.isEmpty(userName2) || userName2.startsWith("HG_")) {
            userName = "guest";
        } else {
            userName = "login";
        }
        JsonUtil.putStringIfNotEmpty(this.params, "logToken", token);
        JsonUtil.putStringIfNotEmpty(this.params, "usertype", userName);
        JsonUtil.putStringIfNotEmpty(this.params, "distributionChannel", getDistributionChannel());
        String bn = null;
        // Once parsed, the build number is reused from the cache; if the version name is null
        // nothing is cached and bn stays null.
        if (cachedBuildNumber != null) {
            bn = cachedBuildNumber;
        } else {
            String b = getVersionName();
            if (b != null) {
                // The build number is the part of the version name inside parentheses
                String fh = "(";
                int sp = b.indexOf(fh);
                String ep = ")";
                int ep2 = b.indexOf(ep);
                // The "(" must not be the first character and must come before ")"; for
                // "6.1.2(345)" sp is 5 and ep2 is 9, giving "345".
                if (sp > 0 && ep2 > 0 && ep2 > sp) {
                    cachedBuildNumber = b.substring(sp + 1, ep2);
                    bn = cachedBuildNumber;
                } else {
                    // Version names without a well-formed bracket pair still cache a value, so the
                    // parse is not tried again.
                    cachedBuildNumber = "0:0";
                    bn = cachedBuildNumber;
                }
            }
        }
        JsonUtil.putStringIfNotEmpty(this.params, "buildNumber", bn);
        JsonUtil.putStringIfNotEmpty(this.params, "bundleVersion", getVersionName());
        JsonUtil.putStringIfNotEmpty(this.params, "logVersion", String.valueOf(4));
        JsonUtil.putStringIfNotEmpty(this.params, "date", TimeFormatUtil.getNowWithOffset());
        JsonUtil.putStringIfNotEmpty(this.params, "model", "android");
        JsonUtil.putStringIfNotEmpty(this.params, "os", "android" + Build.VERSION.RELEASE);
        JsonUtil.putStringIfNotEmpty(this.params, "deviceName", Build.MODEL);
        JsonUtil.putStringIfNotEmpty(this.params, "type", this.type);
        // sessionId is the application's session counter, not a per-event id.
        JsonUtil.putLong(this.params, "sessionId", HipuApplication.getInstance().sessionCount);
        JsonUtil.putStringIfNotEmpty(this.params, "deviceID1", HipuApplication.getInstance().getDeviceIdHash());
        HipuApplication application = HipuApplication.getInstance();
        // The encoded MAC is computed once and stored on the application object, so every later
        // event reuses it.
        if (application.encodedMacId == null) {
            application.encodedMacId = UrlUtil.encode(application.getMacAddress());
        }
        JsonUtil.putStringArray(this.params, "MacIds1", new String[]{application.encodedMacId});
        JsonUtil.putStringIfNotEmpty(this.params, "appid", "sampleapp");
        JsonUtil.putStringIfNotEmpty(this.params, "network", NetworkUtil.getNetworkName(HipuApplication.getInstance().getApplicationContext()));
        JsonUtil.putStringIfNotEmpty(this.params, "operator", HipuApplication.getInstance().getNetworkName());
        // The field is skipped when the list is null; a non-null empty list still writes an empty
        // array.
        LinkedList buckets = SessionManager.getInstance().getCurrentUserData().getRemovedIds();
        if (buckets != null) {
            JsonUtil.putStringArray(this.params, "buckets", (String[]) buckets.toArray(new String[buckets.size()]));
        }
    }

    public final void setSubType(String subtype) {
        JsonUtil.putStringIfNotEmpty(this.params, "subType", subtype);
    }

    /**
     * The context object is nested under "context" beside the subtype, as in the close-app event.
     */
    public final void setSubTypeWithContext(String subtype, JSONObject context) {
        JsonUtil.putStringIfNotEmpty(this.params, "subType", subtype);
        JsonUtil.putJsonObject(this.params, "context", context);
    }

    public final void putParam(String key, String value) {
        JsonUtil.putStringIfNotEmpty(this.params, key, value);
    }

    /**
     * params is set by both constructors, so null is only possible if a subclass clears the
     * protected field.
     */
    @Override
    public String toString() {
        return this.params != null ? this.params.toString() : null;
    }
}
