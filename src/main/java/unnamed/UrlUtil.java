package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtil {

	/**
	 * URL-encodes the value as UTF-8; null stays null.
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
