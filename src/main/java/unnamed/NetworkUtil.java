package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrelia.yidian.HipuApplication;

/**
 * Connectivity questions answered from the system's active network. Network types are the
 * ConnectivityManager.TYPE_* values (wifi is 1), or -1 when there is no active network.
 */
public final class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork(HipuApplication.getInstance());
		return info != null && info.isConnected();
	}

	public static int getNetworkType() {
		NetworkInfo info = getActiveNetwork(HipuApplication.getInstance());
		return (info == null || !info.isConnected()) ? -1 : info.getType();
	}

	public static boolean isWifi() {
		return getNetworkType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "wifi", the lower-case subtype name of a mobile network (e.g. "lte"), or "none".
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String name = info.getSubtypeName();
		if (name == null || name.length() == 0) {
			name = info.getTypeName();
		}
		return name == null ? "unknown" : name.toLowerCase();
	}

	/**
	 * The image setting as the settings screen stores it: 1 loads images always, 2 on wifi only,
	 * 0 never.
	 */
	public static boolean shouldLoadImages() {
		int setting = HipuApplication.getInstance().imageSetting;
		return setting == 1 || (setting == 2 && isWifi());
	}
}
