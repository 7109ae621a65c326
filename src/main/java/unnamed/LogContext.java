package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide key/value pairs that describe the current logging context (e.g. the push type "PT").
 */
public final class LogContext {
	private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	public static void put(String key, String value) {
		values.put(key, value);
	}
}
