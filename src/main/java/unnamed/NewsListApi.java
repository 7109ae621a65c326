/*
 * Fetches the first news items for a widget and reports the outcome through a NewsListCallback.
 * The static block derives an app key by running AccountTask.hashPassword over the lowercased push
 * token and the app id, and holds a sample JSON news response. fetchNewsList builds a
 * NewsListForWidgetRequest whose listener turns a zero result code into onSuccess and any other
 * code into onFailure, then starts it through waitForSession.
 */
package unnamed;

import org.json.JSONObject;

public final class NewsListApi
{
    public static String sampleNewsJson;
    private static String appId;
    private static String appKey;
    private static String deviceId;
    public static int requestCount;
    public static long timeoutMillis;

    static {
        NewsListApi.timeoutMillis = 61000L;
        NewsListApi.requestCount = 0;
        NewsListApi.appId = "YOUR_APP_ID";
        NewsListApi.deviceId = GuestIdentity.getPushToken();
        // The push token must be non-null when the class loads, or toLowerCase throws during
        // static initialization. The token serves as hashPassword's salt and the app id as its
        // password.
        NewsListApi.appKey = AccountTask.hashPassword(NewsListApi.deviceId.toLowerCase(), NewsListApi.appId);
        NewsListApi.sampleNewsJson = "{   \"status\":\"success\",   \"code\":\"0\",   \"result\":[      {         \"ctype\":\"news\",         \"docid\":\"news_2eb7c99c8b978da7425c11ad7570b89f\",         \"comment_count\":\"78\",         \"date\":\"2013-01-16 16:54:00\",         \"image\":\"http://image.techweb.com.cn/upload/2013/0116/1358326330400.jpg\",         \"source\":\"新浪\",         \"title\":\"外媒称阿里巴巴聘请投行欲IPO 融资40亿美元\"       },      {         \"ctype\":\"news\",         \"docid\":\"news_4c50bfb22b3b6d1021320e93cb1e1405\",         \"date\":\"2013-01-16 16:52:00\",         \"image\":\"http://image.techweb.com.cn/upload/2013/0116/1358326330400.jpg\",         \"source\":\"TechWeb\",         \"title\":\"金山网络CEO傅盛：安卓用户需警惕APP打包党\"      }   ]}";
    }

    public static void fetchNewsList(final NewsListCallback newsListCallback) {
        final NewsListForWidgetRequest newsListForWidgetRequest = new NewsListForWidgetRequest(new TaskListener() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onTaskDone(final Task task) {
                if (task.getResult().code == 0) {
                    final ApiResponse apiResult = ((BaseApiTask)task).response;
                    // The JSON reaches onSuccess only when the task implements JsonProvider;
                    // otherwise a successful task reports onSuccess with null.
                    if (task instanceof JsonProvider) {
                        newsListCallback.onSuccess(((JsonProvider)task).toJson());
                        return;
                    }
                    newsListCallback.onSuccess(null);
                }
                else {
                    newsListCallback.onFailure();
                }
            }
        }, (byte) 0);
        final NewsListForWidgetRequest newsListForWidgetRequest2 = newsListForWidgetRequest;
        // cstart 0 and cend 10 bound the range of items requested.
        newsListForWidgetRequest2.addParam("cstart", Integer.toString(0));
        newsListForWidgetRequest2.addParam("cend", Integer.toString(10));
        // The value carries further &fields= pairs after docid, naming seven fields inside one
        // parameter.
        newsListForWidgetRequest2.addParam("fields", "docid&fields=date&fields=title&fields=url&fields=image&fields=source&fields=comment_count");
        newsListForWidgetRequest.waitForSession();
    }

    /**
     * Lets a finished task hand its parsed JSON to the listener built in fetchNewsList.
     */
    public interface JsonProvider
    {
        JSONObject toJson();
    }

    public interface NewsListCallback
    {
        void onFailure();

        void onSuccess(final JSONObject result);
    }
}
