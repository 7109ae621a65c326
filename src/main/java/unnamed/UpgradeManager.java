/*
 * Holds the details of an available client update and compares dotted version strings. It also
 * shows an update dialog whose positive button opens the download URL, and each dialog button
 * reports the choice to analytics. The version, note and URL fields are public and should be
 * filled before showUpdateDialog runs, since the dialog and its listener read them directly.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public class UpgradeManager {
	private static String TAG = UpgradeManager.class.getSimpleName();

	/**
	 * The instance is created eagerly, so the null check in getInstance matters only if this
	 * package-visible field is reset.
	 */
	static UpgradeManager instance = new UpgradeManager();
	public String latestVersion = null;
	public String releaseNote = null;
	public String downloadUrl = "";

	private UpgradeManager() {

	}

	public static UpgradeManager getInstance() {
		if (instance == null)
			instance = new UpgradeManager();
		return instance;
	}

	public static boolean isAppVersionBelow(String v2) {
		String version1 = null;

		Context context = HipuApplication.getInstance()
				.getApplicationContext();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, version1 stays null and the comparison returns false.
			version1 = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isVersionBelow(version1, v2);
	}

	public static boolean isVersionBelow(String v1, String v2) {
		if (v1 != null && v2 != null) {
			// Text from the first "(" onward is dropped when "(" is not the first character, so
			// "3.2.1(beta)" compares as "3.2.1".
			int index = v1.indexOf("(");
			if (index > 0)
				v1 = v1.substring(0, index);

			index = v2.indexOf("(");
			if (index > 0)
				v2 = v2.substring(0, index);

			String[] v1Array = new String[3];
			String[] v2Array = new String[3];

			int i = 0;
			// Only the first three dot-separated parts are kept; missing parts stay null, so "3.2"
			// has no patch part.
			for (String v : v1.split("\\.")) {
				v1Array[i] = v;
				i++;
				if (i > 2)
					break;
			}

			i = 0;
			for (String v : v2.split("\\.")) {
				v2Array[i] = v;
				i++;
				if (i > 2)
					break;
			}

			if (v1Array[0] == null || v2Array[0] == null)
				return false;

			// Parts compare as integers, major first, then minor when the majors are equal, then
			// patch when the minors are equal, so 3.2.1 is below 3.10.0 because 2 < 10. A part
			// missing on either side ends the comparison with false, so 3.2 is not below 3.2.1.
			if (Integer.valueOf(v1Array[0]) < Integer.valueOf(v2Array[0]))
				return true;

			if (Integer.valueOf(v1Array[0]).equals(Integer.valueOf(v2Array[0])))
				if (v1Array[1] != null && v2Array[1] != null)
					if (Integer.valueOf(v1Array[1]) < Integer
							.valueOf(v2Array[1]))
						return true;
					else if (Integer.valueOf(v1Array[1]).equals(
							Integer.valueOf(v2Array[1])))
						try {
							// The patch comparison is inside a try block, so a non-numeric patch
							// part counts as not below.
							if (v1Array[2] != null && v2Array[2] != null)
								if (Integer.valueOf(v1Array[2]) < Integer
										.valueOf(v2Array[2]))
									return true;
						} catch (Exception e) {
						}

			return false;
		}
		return false;
	}

	/**
	 * Shows the update notice for latestVersion with its release note. The version is recorded
	 * as prompted, so GetUserInfoTask offers it only once.
	 */
	public final void showUpdateDialog(Activity activity) {
		// The version is written before the dialog is shown, so dismissing the dialog without
		// pressing a button still counts as prompted.
		PreferenceUtils.putString("client_update_prompted_ver", latestVersion);
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.update_title, latestVersion))
				.setMessage(releaseNote)
				.setPositiveButton(R.string.update_now, clickListener)
				.setNegativeButton(R.string.update_later, clickListener)
				.show();
	}

	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button opens downloadUrl with ACTION_VIEW from the dialog's
			// context; any other button is tracked with false.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				AlertDialog updateAlertDialog = (AlertDialog) dialog;
				updateAlertDialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				AnalyticsTracker.trackUpdateAction(true);
			} else
				AnalyticsTracker.trackUpdateAction(false);
		}
	};
}
