/*
 * Posts a feedback form as a gzip-compressed, URL-style body built from the public fields plus the
 * account's user id. On failure with debug on, which the constructor sets, the URL and a freshly
 * built body are queued as a pending operation.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class ProxyFeedbackRequest extends BaseApiTask {
    public String feedback;
    public String username;
    String docId;
    String channelId;
    String body;

    private ProxyFeedbackRequest() {
        super(null);
        feedback = null;
        username = null;
        docId = null;
        channelId = null;
        body = null;
        request = new ApiRequest("proxy/feedback");
        apiName = "feedback";
        request.method = "POST";
        request.cacheEnabled = true;
        isPost = true;
        debug = true;
    }

    public ProxyFeedbackRequest(byte unused) {
        this();
    }

    @Override
    protected final void writeBody(OutputStream os) {
        body = buildBody();
        writeGzip(os, body.getBytes());
    }

    /**
     * The feedback and username values are URL-encoded; other values are not. A null feedback or
     * username is appended as the text "null".
     */
    private String buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("feedback=");
        sb.append(encodeValue(feedback));
        sb.append("&username=");
        sb.append(encodeValue(username));

        // The user id is appended without encoding.
        UserAccount account = SessionManager.getInstance().getAccount();
        sb.append("&userid=");
        sb.append(account.userId);

        if (!TextUtils.isEmpty(docId)) {
            sb.append("&docid=");
            sb.append(docId);
        }

        if (!TextUtils.isEmpty(channelId)) {
            sb.append("&channel_id=");
            sb.append(channelId);
        }

        // source is "android" immediately followed by the version name, with no separator, so
        // version 2.1 gives source=android2.1.
        sb.append("&source=android");
        sb.append(LogEvent.getVersionName());
        sb.append("&appid=newsapp");
        return sb.toString();
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the encoding is refused, the raw text goes in unencoded.
            return String.valueOf(value);
        }
    }

    @Override
    protected final void handleJson(JSONObject json) {
        StringBuilder sb = (new StringBuilder("feedback response:")).append(json.toString());
    }

    @Override
    protected final void onFailure() {
        if (debug) {
            // buildBody runs again here rather than reusing body, so the queued text reflects the
            // fields at failure time.
            NewsDatabase.addPendingOperation("proxy/feedback", request.buildUrl(), buildBody(), false);
        }
    }
}
