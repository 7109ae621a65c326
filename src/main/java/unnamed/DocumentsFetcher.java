/*
 * Fetches full contents for a batch of document ids in one request. The ids are joined into a
 * single comma-separated docid parameter, and parseResponse keeps the non-null items of the
 * documents array in documents.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentsFetcher extends ApiRequest2 {
    LinkedList<NewsItem2> documents = null;

    public final boolean fetchDocuments(String[] docids) {
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append("http://api.feedhost.example/Website/")
                .append("contents/content")
                .append("?bottom_channels=true");
        baseUrl.append("&docid=");
        // Stops at the first null or empty id, and a comma is added only when the next slot is
        // non-null, so ["a","b",null,null] gives docid=a,b.
        for (int i = 0; i < docids.length && !TextUtils.isEmpty(docids[i]); i++) {
            baseUrl.append(docids[i]);
            if (i < docids.length - 1 && docids[i + 1] != null) {
                baseUrl.append(",");
            }
        }
        baseUrl.append("&offline_download=true");
        baseUrl.append("&related_docs=true");
        baseUrl.append("&version=010931");
        return requestJson(baseUrl.toString());
    }

    @Override
    protected final void parseResponse(JSONObject response) {
        if (response != null) {
            // Set to an empty list before parsing, so a reply without a documents array leaves
            // documents empty rather than null.
            this.documents = new LinkedList<>();
            try {
                JSONArray newsList = response.getJSONArray("documents");
                if (newsList != null && newsList.length() > 0) {
                    for (int i = 0; i < newsList.length(); i++) {
                        NewsItem2 newsItem = NewsItem2.fromJson(newsList.getJSONObject(i));
                        if (newsItem != null) {
                            this.documents.add(newsItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
