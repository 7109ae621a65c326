/*
 * Requests a digest push of the given type from the pull API host and asks for a fixed list of 14
 * article fields. The constructor captures the day of year and a zone-stamped timestamp.
 * handleJson parses the digest and tags it with that captured day. It then replaces the current
 * user's removed ids with the response's buckets and reports them to analytics.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetDigestRequest extends BaseApiTask {
    public DigestPush digest;
    /**
     * 20 slots; the constructor fills 14, so at most six more names fit.
     */
    public String[] fieldNames = new String[20];
    private int fieldCount = 0;
    private int dayOfYear;

    public GetDigestRequest(TaskListener listener, String paramString) {
        super(listener);
        this.request = new ApiRequest("push/get-digest");
        this.apiName = "get-digest";
        this.request.baseUrl = "https://pullapi.example/Website/";
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(new Date());
        // Calendar field 6 is DAY_OF_YEAR (1 to 366), read at construction rather than when the
        // response arrives, so a request built just before midnight is stamped with the earlier
        // day.
        this.dayOfYear = localCalendar.get(6);
        new StringBuilder("day of year:").append(this.dayOfYear);
        String str = TimeFormatUtil.getNowWithZone();
        try {
            this.request.putParam("timestamp", URLEncoder.encode(str, "UTF-8"));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
        this.request.putParam("type", paramString);
        addField("docid");
        addField("date");
        addField("image");
        addField("image_urls");
        addField("like");
        addField("source");
        addField("title");
        addField("url");
        addField("comment_count");
        addField("summary");
        addField("favicon_id");
        addField("dominant_image");
        addField("video_urls");
        addField("viewType");
    }

    // Adds a field name; the "fields" param holds the first name bare, the rest as "&fields=<name>".
    private void addField(String paramString) {
        // Same scheme as the channel list: after docid and date the value is docid&fields=date.
        this.fieldNames[this.fieldCount] = paramString;
        this.fieldCount = (1 + this.fieldCount);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.fieldNames[0]);
        for (int i = 1; i < this.fieldCount; i++) {
            localStringBuilder.append("&");
            localStringBuilder.append("fields=" + this.fieldNames[i]);
        }
        this.request.putParam("fields", localStringBuilder.toString());
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        this.digest = DigestPush.parseDigest(paramJSONObject);
        this.digest.day = this.dayOfYear;
        JSONArray localJSONArray = paramJSONObject.optJSONArray("buckets");
        // A missing buckets array counts as zero entries.
        int i = localJSONArray != null ? localJSONArray.length() : 0;
        List<String> localLinkedList = new LinkedList();
        for (int j = 0; j < i; j++) {
            localLinkedList.add(localJSONArray.optString(j));
        }
        // Clearing first makes the removed ids exactly the bucket list, and an empty list when
        // buckets is missing.
        SessionManager.getInstance().getCurrentUserData().getRemovedIds().clear();
        SessionManager.getInstance().getCurrentUserData().addRemovedIds(localLinkedList);
        AnalyticsTracker.trackBuckets(localLinkedList);
    }
}
