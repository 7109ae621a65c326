package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalrelia.yidian.HipuApplication;

import java.util.List;

/**
 * Comma-separated package lists for the device report.
 */
public final class AppListUtil {

	/**
	 * Packages of the installed apps that are not system apps.
	 */
	public static String getInstalledApps() {
		StringBuilder builder = new StringBuilder();
		PackageManager pm = HipuApplication.getInstance().getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (builder.length() > 0) builder.append(',');
				builder.append(app.packageName);
			}
		}
		return builder.toString();
	}

	/**
	 * Process names of the running app processes this app can see.
	 */
	public static String getRunningApps() {
		StringBuilder builder = new StringBuilder();
		ActivityManager am = (ActivityManager) HipuApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (builder.length() > 0) builder.append(',');
				builder.append(process.processName);
			}
		}
		return builder.toString();
	}
}
