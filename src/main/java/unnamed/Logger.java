package unnamed;

import android.util.Log;

/**
 * Log facade with one process-wide level, given as android.util.Log priorities
 * (2 verbose, 3 debug, ... ). log writes at debug priority, warning at warn priority.
 */
public final class Logger {

	private static int level = Log.INFO;

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static void log(String tag, String msg) {
		if (level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void warning(String tag, String msg) {
		if (level <= Log.WARN) {
			Log.w(tag, msg);
		}
	}
}
