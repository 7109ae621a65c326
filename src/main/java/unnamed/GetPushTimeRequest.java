/*
 * Reads the push schedule from the pull API host. It stores the digest on/off flag and the retry
 * count in preferences, then builds a timetable of PushSchedule entries keyed by type. timetable
 * stays null unless the response has a non-empty timetable array.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetPushTimeRequest extends BaseApiTask {
    public HashMap<String, PushSchedule> timetable = null;

    public GetPushTimeRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest("push/get-push-time");
        this.request.baseUrl = "https://pullapi.example/Website/";
        this.apiName = "get-push-time";
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            // Missing keys give false and 0, and these defaults are still written to preferences.
            boolean enabled = paramJSONObject.optBoolean("enabled");
            int retryCount = paramJSONObject.optInt("retry_count");
            PreferenceUtils.putBoolean("digest_enable", enabled);
            PreferenceUtils.putInt("digest_retry", retryCount);
            JSONArray localJSONArray = paramJSONObject.optJSONArray("timetable");
            if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                this.timetable = new HashMap();
                for (int j = 0; j < localJSONArray.length(); j++) {
                    JSONObject localJSONObject = localJSONArray.optJSONObject(j);
                    PushSchedule localPushSchedule;
                    if (localJSONObject == null) {
                        localPushSchedule = null;
                    } else {
                        // Missing strings become empty and a missing prefetch_window becomes 0.
                        String pushTime = localJSONObject.optString("push_time");
                        String prefetchStart = localJSONObject.optString("prefetch_start");
                        int prefetchWindow = localJSONObject.optInt("prefetch_window");
                        String type = localJSONObject.optString("type");
                        localPushSchedule = new PushSchedule(pushTime, prefetchStart, prefetchWindow, type);
                    }
                    // Entries with the same type overwrite earlier ones, so the last one wins.
                    this.timetable.put(localPushSchedule.type, localPushSchedule);
                }
            }
        }
    }
}
