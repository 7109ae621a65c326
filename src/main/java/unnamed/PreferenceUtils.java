package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelia.yidian.HipuApplication;

/**
 * Static access to the app's "settings" preferences (the file HipuApplication checks and
 * SessionManager clears on logout). Missing values read as false, 0 or null.
 */
public final class PreferenceUtils {

	private static SharedPreferences getPrefs() {
		return HipuApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static int getInt(String key) {
		return getPrefs().getInt(key, 0);
	}

	public static long getLong(String key) {
		return getPrefs().getLong(key, 0L);
	}

	public static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	public static void putBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		getPrefs().edit().putInt(key, value).apply();
	}

	public static void putLong(String key, long value) {
		getPrefs().edit().putLong(key, value).apply();
	}

	public static void putString(String key, String value) {
		getPrefs().edit().putString(key, value).apply();
	}
}
