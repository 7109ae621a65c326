/*
 * Describes one API call and turns it into a URL string. Callers set a path or a full URL and add
 * parameters through the putParam overloads, which store every value as a string. BaseApiTask
 * later reads method and cacheEnabled, and calls buildUrl to open the connection. A non-empty full
 * URL is used exactly as given. Otherwise the base URL, the path, the parameters and fixed client
 * fields are joined into a query string.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.Map;

//api request 描述基础信息
public class ApiRequest {
    @SuppressWarnings("unused")
    private static final String TAG = ApiRequest.class.getSimpleName();

    //The URL.
    public String baseUrl = "http://api.newsfeed.example/Website/";

    //The additional path.
    protected String path = null;

    //Full URL override base URL when set.
    protected String fullUrl = null;

    //Parameter list.
    private ContentValues params = new ContentValues();

    //API call method GET or POST.
    public String method = "GET";

    private int version = 1;

    /**
     *  When set, the POST body is sent with gzip Content-Encoding.
     */
    public boolean cacheEnabled = false;

    /**
     * Initialize the request with the remain url after baseUrl,
     * Like action?param1=value1&param2=value2. Add params to
     * put into the remain url later.
     */
    public ApiRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public final void setPath(String path) { this.path = path; }

    public final void setFullUrl(String fullUrl){
        this.fullUrl = fullUrl;
    }

    public final void putParam(String key, String value) {
        params.put(key, value);
    }

    public final void putParam(String key, int value) {
        String strVal = String.valueOf(value);
        params.put(key, strVal);
    }

    public final void putParam(String key, long value) {
        String strVal = String.valueOf(value);
        params.put(key, strVal);
    }

    /**
     * Booleans are stored as the literal strings true or false, so they pass the non-empty check
     * in buildUrl and always appear in the query.
     */
    public final void putParam(String key, boolean value) {
        if (value) {
            params.put(key, "true");
        }
        else {
            params.put(key, "false");
        }
    }

    public String buildUrl() {
        String url;
        // A non-empty fullUrl short-circuits everything: no params, client fields, version or net
        // suffix are appended to it.
        if (!TextUtils.isEmpty(fullUrl)) {
            url = fullUrl;
        }else {
            StringBuilder builder = new StringBuilder();

            String base = (!TextUtils.isEmpty(fullUrl) ? fullUrl + "?" : baseUrl + path + "?");
            builder.append(base);
            if (params != null) {
                // The client identification fields are written into params itself. They overwrite
                // caller values with the same keys and remain in the request after this call
                // returns.
                params.put("appid", "YOUR_APP_ID");
                params.put("platform", "1");
                params.put("cv", LogEvent.getVersionName());
                params.put("distribution", LogEvent.getDistributionChannel());
                // Each entry is emitted as key=value& with no URL encoding, and null or empty
                // values are skipped. For params q=a and page set to an empty string, the builder
                // gains q=a& and nothing for page.
                for (Map.Entry<String, Object> entry : params.valueSet()) {
                    String value = (String) entry.getValue();
                    if (value != null && value.length() > 0) {
                        String val = entry.getValue().toString();
                        builder.append(entry.getKey() + "=" + val + "&");
                    }
                }
            }
            // This version field consumes the trailing '&' left by the loop, so the query ends
            // cleanly even when there are no params.
            builder.append("version=010931");
            builder.append("&net=");
            // Network type code 1 is reported as wifi; every other code is reported as 2g.
            if (((HipuApplication)HipuApplication.getInstance()).networkTypeCode == 1) {
                builder.append("wifi");
            }else {
                builder.append("2g");
            }
            url = builder.toString();
        }
        return url;
    }
}
