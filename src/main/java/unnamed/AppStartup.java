package unnamed;

/**
 * What the home screen runs when it starts (and again after a long stay in the background).
 */
public final class AppStartup {

	/** 30 minutes between location refreshes that are not forced. */
	private static final long LOCATION_REFRESH_INTERVAL = 30 * 60 * 1000L;
	private static long lastLocationRefresh = 0;

	/**
	 * Asks the server for the user's channels when none are held locally.
	 */
	public static void start() {
		UserChannelConfig userData = SessionManager.getInstance().getCurrentUserData();
		if (userData == null || userData.getChannels().isEmpty()) {
			ChannelManager.getInstance().requestSync();
		}
	}

	/**
	 * The current-location channel is resolved by the server, so a refresh re-syncs the user's
	 * channels; unless forced, at most once per interval.
	 */
	public static void refreshLocation(boolean force) {
		long now = System.currentTimeMillis();
		if (force || now - lastLocationRefresh > LOCATION_REFRESH_INTERVAL) {
			lastLocationRefresh = now;
			ChannelManager.getInstance().requestSync();
		}
	}
}
