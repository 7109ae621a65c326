// Stand-in for the Amplitude-style analytics client that AnalyticsTracker reports through; that
// SDK is not part of the first commit and its calls here do not match a published client. It
// sends nothing: it writes each event to the Android log.
package unnamed;

import android.content.Context;
import android.util.Log;

import com.jalrelia.yidian.HipuApplication;

import org.json.JSONObject;

public final class AnalyticsClient {
	private static final String TAG = "AnalyticsClient";
	private static final AnalyticsClient instance = new AnalyticsClient();

	private String apiKey;
	private boolean started;

	public static AnalyticsClient getInstance() {
		return instance;
	}

	public void prepare() {
	}

	public void initialize(Context context, String apiKey) {
		this.apiKey = apiKey;
	}

	public void configure() {
	}

	public void attach(HipuApplication application) {
	}

	public void start() {
		started = apiKey != null;
	}

	public void setUserProperties(JSONObject props) {
	}

	public void logEvent(String eventType, JSONObject props, boolean outOfSession) {
		if (started) Log.d(TAG, eventType + " " + props + (outOfSession ? " (out of session)" : ""));
	}

	public void logRevenue(String productId, double price) {
		if (started) Log.d(TAG, "revenue " + productId + " " + price);
	}
}
