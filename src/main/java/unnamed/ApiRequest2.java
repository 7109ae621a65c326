/*
 * Base for JSON API calls over HttpURLConnection. requestJson opens a connection with timeouts, an
 * Accept-Encoding header and the session cookie, and requires HTTP 200. It then picks a decoder
 * from Content-Encoding, reads the body as UTF-8, extracts the outer JSON object and hands it to
 * the subclass's parseResponse when the reply counts as a success. Each call overwrites the shared
 * url, connection and response fields, so an instance runs one request at a time, and callers get
 * false instead of an exception.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest2 {
    static final String TAG = ApiRequest2.class.getSimpleName();
    protected HttpURLConnection connection = null;
    protected URL url = null;
    protected String response = null;
    protected boolean aborted = false;

    /**
     * Called only after readBody has accepted the reply; subclasses store their results in their
     * own fields.
     */
    protected abstract void parseResponse(JSONObject json);

    private static JSONObject parseJson(String jsonString) throws ApiException {
        try {
            // Keeps the text from the first '{' through the last '}', so "cb({\"a\":1});" becomes
            // "{\"a\":1}". A missing brace makes substring throw or leaves an empty string, and
            // both cases end as ERR_PARSE_JSON.
            String jsonString2 = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
            try {
                return new JSONObject(jsonString2);
            } catch (JSONException e) {
                throw e;
            }
        } catch (StringIndexOutOfBoundsException e2) {
            e2.printStackTrace();
            throw new ApiException(TaskErrors.ERR_PARSE_JSON);
        } catch (JSONException e3) {
            e3.printStackTrace();
            throw new ApiException(TaskErrors.ERR_PARSE_JSON);
        }
    }

    private boolean openConnection(String api) {
        // A null or empty address fails before any network work.
        if (TextUtils.isEmpty(api)) {
            return false;
        }
        try {
            // Only spaces are escaped; the rest of the address must already be valid for URL.
            this.url = new URL(api.replace(" ", "%20"));
            try {
                this.connection = (HttpURLConnection) this.url.openConnection();
                // The connect timeout is 10 seconds and the read timeout is 50 seconds.
                this.connection.setConnectTimeout(10000);
                this.connection.setReadTimeout(50000);
                this.connection.addRequestProperty("Accept-Encoding", "gzip, deflate");
                String cookie = SessionManager.getInstance().cookie;
                if (cookie != null) {
                    this.connection.setRequestProperty("Cookie", cookie);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    protected final boolean requestJson(String api) {
        if (!openConnection(api)) {
            return false;
        }
        try {
            // The stream is opened before the status is checked; any exception from either call is
            // caught below and becomes false.
            BufferedInputStream bin = new BufferedInputStream(this.connection.getInputStream());
            int ret = this.connection.getResponseCode();
            // Any status other than 200 disconnects and fails without reading the body.
            if (ret != 200) {
                StringBuilder sb = new StringBuilder();
                sb.append("http error code:").append(ret);
                sb.append("\nerror message:").append(this.connection.getResponseMessage());
                this.connection.disconnect();
                return false;
            }
            String contentEncoding = this.connection.getHeaderField("Content-Encoding");
            // Only gzip and deflate are decoded. Any other declared encoding returns false
            // without reading the body.
            if (contentEncoding != null) {
                if (contentEncoding.equalsIgnoreCase("gzip")) {
                    return readBody(new GZIPInputStream(bin));
                }
                if (contentEncoding.equalsIgnoreCase("deflate")) {
                    return readBody(new InflaterInputStream(bin));
                }
                bin.close();
                this.connection.disconnect();
                return false;
            }
            return readBody(bin);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean readBody(InputStream in) throws Exception {
        // An aborted request throws here, and requestJson turns that into false.
        if (this.aborted) {
            throw new Exception();
        }
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[2048];
            while (true) {
                // Reads 2048-character chunks until read returns -1.
                int len = streamReader.read(buffer);
                if (len > 0) {
                    sb.append(buffer, 0, len);
                }
                if (len < 0) {
                    break;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            // If reading fails after at least 20 characters, the partial text is kept and goes on
            // to parsing; with fewer it fails.
            if (sb.length() < 20) {
                throw new Exception();
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            this.response = sb.toString();
        } catch (Exception e) {
            this.response = null;
        }
        // An empty body fails before JSON parsing.
        if (this.response == null || this.response.length() <= 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("empty response occur. API:\n").append(this.url.getPath());
            throw new Exception();
        }
        JSONObject jobj = parseJson(this.response);
        String status = JsonUtil.optString(jobj, "status");
        // A missing code defaults to -1, so acceptance then depends on status alone.
        int errorCode = JsonUtil.optInt(jobj, "code", -1);
        JsonUtil.optString(jobj, "reason");
        // Code 41 is treated as a successful (empty) answer.
        if (errorCode == 0 || status.equalsIgnoreCase("success") || errorCode == 41) {
            parseResponse(jobj);
            return true;
        }
        return false;
    }
}
