/*
 * Fetches one page of a channel's news list. The caller sets up the request with a field list and
 * an optional last_docid. writeBody sends the gzip-compressed client info as the body, and
 * handleJson copies channel metadata and a filtered item list into public fields. onFailure makes
 * sure response is set before calling the separate Listener field.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNewsListRequest extends BaseApiTask {
    /**
     * Called from onFailure; it is separate from the TaskListener passed to the base class.
     */
    public Listener listener;
    public String channelName;
    public String channelType;
    public String channelImage;
    public String searchHint;
    public ContactInfo localChannel;
    public ChannelFilterList channelSelection;
    private final String TAG = ChannelNewsListRequest.class.getSimpleName();
    /**
     * Holds at most 20 names. addDefaultFields uses 17 of them, so a 21st addField call
     * throws ArrayIndexOutOfBoundsException.
     */
    public String[] fieldNames = new String[20];
    public List<NewsItem2> items = null;
    public int freshCount = 0;
    public String cursor = null;
    private int fieldCount = 0;
    public String cacheKey = null;
    private int totalCount = 0;
    /**
     * Set to the current time when addDefaultFields finishes.
     */
    private long requestTime = 0L;
    public int refreshDividerCount = 0;
    public String switchLocation = null;
    public String switchFromId = null;
    public boolean loaded = false;
    public int maxPages = 0;

    /**
     * The ApiRequest gets no path here; each request carries the dc channel id from LogEvent.
     */
    private ChannelNewsListRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest(null);
        this.request.putParam("dc", LogEvent.getChannelId());
    }

    /**
     * The byte argument is ignored and only selects this public overload.
     */
    public ChannelNewsListRequest(TaskListener listener, byte paramByte) {
        this(listener);
    }

    /**
     * Adds 17 names and stamps requestTime; call it once per request, since a second call would
     * need 34 slots in the 20-slot fieldNames array.
     */
    public final void addDefaultFields() {
        addField("docid");
        addField("date");
        addField("image");
        addField("image_urls");
        addField("like");
        addField("source");
        addField("title");
        addField("url");
        addField("comment_count");
        addField("up");
        addField("down");
        addField("summary");
        addField("favicon_id");
        addField("dominant_image");
        addField("contextMeta");
        addField("video_urls");
        addField("viewType");
        this.requestTime = System.currentTimeMillis();
    }

    // Adds a field name; the "fields" param holds the first name bare, the rest as "&fields=<name>".
    private void addField(String paramString) {
        // The whole value is rebuilt on each call: after docid and date it is docid&fields=date,
        // and a third call gives docid&fields=date&fields=image.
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

    public final void clearLastDocid() {
        // The session token is used up: it is cleared on SessionManager and sent once as
        // last_docid, so a second call adds nothing until a new token is set.
        String str = SessionManager.getInstance().sessionToken;
        if (!TextUtils.isEmpty(str)) {
            SessionManager.getInstance().sessionToken = null;
            this.request.putParam("last_docid", str);
        }
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            try {
                this.totalCount = JsonUtil.optInt(paramJSONObject, "total_count", 0);
                this.freshCount = JsonUtil.optInt(paramJSONObject, "fresh_count", 0);
                // Reset for each response, so it counts only this page's non-trailing dividers and
                // AD_FB_NATIVE items.
                this.refreshDividerCount = 0;
                this.channelName = JsonUtil.optString(paramJSONObject, "channel_name");
                this.channelType = JsonUtil.optString(paramJSONObject, "channel_type");
                this.channelImage = JsonUtil.optString(paramJSONObject, "channel_image");
                this.searchHint = JsonUtil.optString(paramJSONObject, "search_hint");
                try {
                    // When switch_location is missing, getJSONObject throws and the empty catch
                    // absorbs it; switchLocation and switchFromId then keep their earlier values.
                    JSONObject localJSONObject = paramJSONObject.getJSONObject("switch_location");
                    this.switchLocation = JsonUtil.optString(localJSONObject, "location");
                    this.switchFromId = JsonUtil.optString(localJSONObject, "fromid");
                } catch (JSONException localJSONException) {
                }
                this.localChannel = ContactInfo.parse(paramJSONObject.optJSONObject("local_channel"));
                JSONObject localJSONObject = paramJSONObject.optJSONObject("channel_selection");
                if (localJSONObject != null) {
                    this.channelSelection = ChannelFilterList.parseChannelFilters(localJSONObject);
                }
                // result is required: if it is missing, the outer catch ends parsing and items
                // keeps its previous value, which is null before the first response.
                JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
                this.items = new LinkedList();
                // A non-object element makes getJSONObject throw, which ends the loop and keeps
                // the items added so far.
                for (int i = 0; i < localJSONArray.length(); i++) {
                    if (localJSONArray.getJSONObject(i) != null) {
                        NewsItem2 localNewsItem2 = NewsItem2.fromJson(localJSONArray.getJSONObject(i));
                        if (localNewsItem2 != null) {
                            // a trailing refresh divider and empty channel/news-list cards are skipped
                            boolean bool = false;
                            // Example: types [A, DIVIDER, B, DIVIDER] keep A, DIVIDER and B with
                            // refreshDividerCount 1; AD_FB_NATIVE items are kept and also counted.
                            if (localNewsItem2.type == NewsItem2.ArticleType.REFRESH_DIVIDER) {
                                if (i == -1 + localJSONArray.length()) {
                                    bool = true;
                                } else {
                                    this.refreshDividerCount = (1 + this.refreshDividerCount);
                                }
                            } else if (localNewsItem2.type == NewsItem2.ArticleType.AD_FB_NATIVE) {
                                this.refreshDividerCount = (1 + this.refreshDividerCount);
                            }
                            if (((localNewsItem2.type == NewsItem2.ArticleType.CHANNELS) || (localNewsItem2.type == NewsItem2.ArticleType.NEWSLIST)) &&
                                    (localNewsItem2.feedItem != null) && (localNewsItem2.feedItem.getCount() <= 0)) {
                                bool = true;
                            }
                            if (!bool) {
                                this.items.add(localNewsItem2);
                            }
                        }
                    }
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        }
    }

    @Override
    protected final void onFailure() {
        // When no response exists, one with code -9999 is created, so listener code can read
        // response without a null check.
        if (response == null) {
            response = new ApiResponse(-9999, null, null);
        }
        if (listener != null) {
            listener.onResult(this);
        }
    }

    @Override
    protected final void writeBody(OutputStream paramOutputStream) {
        // getBytes uses the platform default charset before the client info string is
        // gzip-compressed into the body.
        writeGzip(paramOutputStream, HipuApplication.getInstance().getClientInfo().getBytes());
    }


    public interface Listener {
        void onResult(ChannelNewsListRequest paramChannelNewsListRequest);
    }
}
