/*
 * Derives and caches device-based identifiers in the guest_name preferences file: a guest name and
 * a push token, each built once from the Wi-Fi MAC address or the telephony device id and then
 * reused. getMacAddress feeds both. It retries the Wi-Fi read before falling back to a fixed
 * placeholder address, which both builders treat as having no MAC. The guest name is also held in
 * a static field, so clearGuestName resets both the field and the stored value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

public class GuestIdentity
{

	private static final String TAG = GuestIdentity.class.getSimpleName();
	public static String guestName = null;

	public static String getGuestName()
	{
		String ret = null;
		// Only names longer than six characters count as valid, both in memory and in preferences;
		// shorter ones are rebuilt.
		if (guestName != null && guestName.length() > 6)
			return guestName;

		SharedPreferences prefs = HipuApplication.getInstance()
				.getSharedPreferences("guest_name",
						Context.MODE_PRIVATE);

		guestName = prefs.getString("guest_name",
				null);
		if (guestName != null && guestName.length() > 6)
			return guestName;

		String macAddress = getMacAddress();
		// An empty MAC, the placeholder or 02:00:00:00:00:00 is replaced by the device id, and by
		// "1000000" if that is null as well.
		if (TextUtils.isEmpty(macAddress)
				|| macAddress.equals("10:10:10:10:10:10")
				|| macAddress.equals("02:00:00:00:00:00"))
		{
			TelephonyManager tm = (TelephonyManager) HipuApplication
					.getInstance().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			macAddress = tm.getDeviceId();
			if (macAddress == null)
				macAddress = "1000000";
		}
		macAddress = macAddress.replaceAll(":", "");

		// The random suffix is seeded from the current time; for MAC 00:11:22:AA:BB:CC and draw 42
		// the name becomes "HG_001122aabbcc42".
		Random rand = new Random();
		rand.setSeed(new Date().getTime());
		int num = rand.nextInt(1000000);
		guestName = "HG_" + (macAddress + String.valueOf(num)).toLowerCase();
		saveGuestName(guestName);
		ret = guestName;

		return ret;
	}

	public static void clearGuestName()
	{
		// Writes null under the key, then drops the cached copy so the next getGuestName builds a
		// new name.
		saveGuestName(null);
		guestName = null;
	}

	private static void saveGuestName(String guest)
	{
		Context mContext = HipuApplication.getInstance();
		SharedPreferences prefs = mContext
				.getSharedPreferences("guest_name",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("guest_name", guest);
		edit.commit();
	}

	/**
	 * Builds the push token once from the MAC address and the device id and
	 * caches it in the preferences.
	 * */
	public static String getPushToken()
	{
		String ret = null;
		Context mContext = HipuApplication.getInstance();
		SharedPreferences prefs = mContext
				.getSharedPreferences("guest_name",
						Context.MODE_PRIVATE);

		ret = prefs.getString("push_token", null);

		// A missing or empty stored token triggers a rebuild; otherwise the stored one is returned
		// unchanged.
		if (TextUtils.isEmpty(ret))
		{
			String mac = getMacAddress();

			// getMacAddress returns this placeholder when Wi-Fi gives no address, so this equality
			// marks that case.
			boolean noMac = mac.equals("10:10:10:10:10:10");

			// Non-alphanumerics are stripped and the rest upper-cased, so 00:11:22:aa:bb:cc
			// becomes 001122AABBCC.
			String truncatedMac = Pattern.compile("[^0-9a-zA-Z]").matcher(mac)
					.replaceAll("").toUpperCase();

			TelephonyManager tm = (TelephonyManager) HipuApplication
					.getInstance().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if (TextUtils.isEmpty(deviceId))
			{
				// Without a device id the tail is eight zeros; if there is also no MAC, a
				// signed-in user's positive id is used, zero-padded to eight digits, so 1234 gives
				// 00001234.
				deviceId = "00000000";

				if (noMac)
				{
					UserAccount ua = SessionManager.getInstance().getAccount();
					if (ua != null && ua.userId > 0)
						deviceId = String.format("%08d", ua.userId);
				}
			}

			String token = "";
			truncatedMac = token + truncatedMac + deviceId;
			// With logging enabled the token gets the MMPP prefix before it is stored, so the
			// cached value keeps it too.
			if (LoginConfig.enableLogging)
				truncatedMac = "MMPP" + truncatedMac;

			prefs = HipuApplication.getInstance().getSharedPreferences(
					"guest_name",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("push_token", truncatedMac);
			edit.commit();
			ret = truncatedMac;
		}

		return ret;
	}

	public static boolean isTestMode()
	{
		return false;
	}

	public static String getMacAddress()
	{
		String ret = getWifiMacWithRetry(HipuApplication.getInstance());
		if (TextUtils.isEmpty(ret))
			ret = "10:10:10:10:10:10";
		return ret;
	}

	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) HipuApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String ret = tm.getDeviceId();
		if(TextUtils.isEmpty(ret)) {
			// An empty device id becomes fifteen zeros here, unlike the eight-zero fallback in
			// getPushToken.
			ret = "000000000000000";
		}
		return ret;
	}

	private static String readWifiMac(WifiManager wifi) {
		WifiInfo info = wifi.getConnectionInfo();

		if(info != null && !TextUtils.isEmpty(info.getMacAddress())) {
			return info.getMacAddress();
		}

		return null;
	}

	private static String getWifiMacWithRetry(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ret = readWifiMac(wifi);
		if(TextUtils.isEmpty(ret)) {
			// After the first read fails, up to three more reads run, with a 100 ms pause before
			// each except the first, so there are at most four reads and 200 ms of sleep.
			final int totalTries = 3;
			for(int i = 0; i < totalTries; ++i) {
				if(i != 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				ret = readWifiMac(wifi);
				if(!TextUtils.isEmpty(ret)) break;
			}
		}
		return ret;
	}
}
