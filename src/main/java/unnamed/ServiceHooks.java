package unnamed;

/**
 * Work done when the background service stops.
 */
public final class ServiceHooks {

	/**
	 * Writes out the queued report log lines so they are not held in memory only.
	 */
	public static void onServiceDestroyed() {
		ReportLogWriter.flush();
	}
}
