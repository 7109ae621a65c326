package unnamed;

import android.text.TextUtils;

public final class ArgChecks {

	public static void checkNotEmpty(String value, String message) {
		if (TextUtils.isEmpty(value)) {
			throw new IllegalArgumentException(message);
		}
	}
}
