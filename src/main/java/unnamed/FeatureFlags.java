package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelia.yidian.HipuApplication;

/**
 * Persistent on/off flags, one boolean per enum name in the "feature_flags" preferences.
 * setFlag turns a flag on, resetFlag turns it off, and clearFlags drops them all.
 */
public final class FeatureFlags {

	public enum FeatureFlag {
		ACCOUNT, BEST_CHANNEL_OFFLINE, CHANNEL_SYNC, CLIENT_PUSH, EXPLORE_DATA, HOT_NEWS, IMAGE_CLEANUP,
		LIKES, LOCAL, LOCAL_CHANNEL, LOGIN, MAIN_CHANNEL, MESSAGES, PENDING_OPERATIONS,
		START_SERVICE_ON_DESTROY, SYNC_CHANNELS_ON_CREATE
	}

	public enum Flag {
		FEATURE_DIRTY_IMAGES
	}

	private static SharedPreferences getPrefs() {
		return HipuApplication.getInstance().getSharedPreferences("feature_flags", Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(FeatureFlag flag, boolean defValue) {
		return getPrefs().getBoolean(flag.name(), defValue);
	}

	public static void setFlag(FeatureFlag flag) {
		getPrefs().edit().putBoolean(flag.name(), true).apply();
	}

	public static boolean getFlag(Flag flag, boolean defValue) {
		return getPrefs().getBoolean(flag.name(), defValue);
	}

	public static void resetFlag(Flag flag) {
		getPrefs().edit().putBoolean(flag.name(), false).apply();
	}

	public static void clearFlags() {
		getPrefs().edit().clear().apply();
	}
}
