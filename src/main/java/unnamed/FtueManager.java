/*
 * Keeps first-run data in a private preferences file through a lazily created singleton. The first
 * construction stores the first-run timestamp, and later runs read it back along with the last
 * recorded operation time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelia.yidian.HipuApplication;

/**
 * 
 * First-time user experience (FTUE) state
 * 
 */
public class FtueManager
{
	private static final String TAG = FtueManager.class.getSimpleName();

	public boolean firstLaunchFlag = false;
	private boolean dismissed = false;
	private boolean enabled = true;

	private long firstRuntime = 0;
	private long lastOptTime;

	private static volatile FtueManager instance;

	public SharedPreferences prefs = HipuApplication.getInstance()
			.getSharedPreferences(
					"key_ftue_file", Context.MODE_PRIVATE);

	private FtueManager()
	{
		firstRuntime = prefs.getLong("key_first_runtime", 0);
		// A stored 0 means no first run has been recorded yet, so the current time is written once
		// with a synchronous commit.
		if (firstRuntime == 0)
		{
			firstRuntime = System.currentTimeMillis();
			prefs.edit().putLong("key_first_runtime", firstRuntime)
					.commit();
		}
		lastOptTime = prefs.getLong("key_last_opt_time", 0);

	}

	public static FtueManager getInstance()
	{
		// Double-checked locking; the field is volatile so other threads see a fully built
		// instance.
		if (instance == null)
		{
			synchronized (FtueManager.class)
			{
				if (instance == null)
					instance = new FtueManager();
			}
		}
		return instance;
	}

	public static boolean isFeatureEnabled()
	{
		return false;
	}

	public final void setFirstLaunch(boolean bool) {
		// Writes the flag to preferences only; the public firstLaunchFlag field is not changed
		// here.
		prefs.edit().putBoolean("first_launch", bool).commit();
	}
}
