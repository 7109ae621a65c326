/*
 * Fetches the widget news list and hands the raw response JSON to callers through
 * NewsListApi.JsonProvider without parsing it. toJson returns null until a response has been
 * handled.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public final class NewsListForWidgetRequest extends BaseApiTask implements NewsListApi.JsonProvider {
    private JSONObject responseJson = null;

    private NewsListForWidgetRequest(TaskListener listener) {
        super(listener);
        this.request = new ApiRequest("channel/news-list-for-widget");
        this.apiName = "news-list-for-widget";
    }

    public NewsListForWidgetRequest(TaskListener listener, byte paramByte) {
        this(listener);
    }

    /**
     * A pair with a null or empty key or value is dropped without any error.
     */
    public final void addParam(String paramString1, String paramString2) {
        if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
            this.request.putParam(paramString1, paramString2);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        this.responseJson = paramJSONObject;
    }

    @Override
    public final JSONObject toJson() {
        return this.responseJson;
    }
}
