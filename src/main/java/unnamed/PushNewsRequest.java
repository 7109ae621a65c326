/*
 * Pulls the latest push message and its history from the pull API host, identifying the device by
 * IMEI and sending its UTC offset in seconds. The top-level response object is itself parsed as
 * the latest message and tagged with category pull. The history array becomes a list of further
 * messages.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushNewsRequest extends BaseApiTask {
    public PushMessage latestNews = null;
    public List<PushMessage> history = null;

    private PushNewsRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest("push/push-news-for-android");
        this.apiName = "push-news-for-android";
        this.request.baseUrl = "https://pullapi.example/Website/";
        this.request.putParam("token", HipuApplication.getInstance().getImei());
        Calendar localCalendar = Calendar.getInstance();
        // ZONE_OFFSET plus DST_OFFSET in milliseconds, converted to seconds; UTC-5 without
        // daylight saving gives -18000000 / 1000 = -18000.
        this.request.putParam("time_zone", (localCalendar.get(15) + localCalendar.get(16)) / 1000);
    }

    public PushNewsRequest(TaskListener listener, byte paramByte) {
        this(listener);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            this.latestNews = PushMessage.parse(paramJSONObject);
            this.latestNews.category = "pull";
            JSONArray localJSONArray = paramJSONObject.optJSONArray("history");
            // history stays null when the array is missing or empty; entries that parse to null
            // are skipped, and the rest keep their own category rather than pull.
            if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                this.history = new ArrayList();
                for (int i = 0; i < localJSONArray.length(); i++) {
                    PushMessage localPushMessage = PushMessage.parse(localJSONArray.optJSONObject(i));
                    if (localPushMessage != null)
                        this.history.add(localPushMessage);
                }
            }
        }
    }
}
