/*
 * Parses a JSON group into a named, categorised list of NewsItem2 documents, keeping the group's
 * content type, source id and update value.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DocumentGroup implements Serializable {
    public String contentType;
    public String name;
    public String fromId;
    public int updateTime;
    public String category;
    public List<NewsItem2> documents;
    public boolean loaded = false;

    public static DocumentGroup fromJson(JSONObject item) {
        if (item == null)
            return null;
        DocumentGroup g = new DocumentGroup();
        g.contentType = item.optString("ctype");
        g.name = item.optString("name");
        g.fromId = item.optString("from_id");
        g.updateTime = item.optInt("update");
        g.category = item.optString("category");

        JSONArray array = item.optJSONArray("documents");
        List<NewsItem2> docs = new ArrayList<NewsItem2>();
        // A missing documents array leaves an empty list, and elements for which
        // NewsItem2.fromJson returns null are skipped, so documents is never null after parsing.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                NewsItem2 d = NewsItem2.fromJson(array.optJSONObject(i));
                if (d != null)
                    docs.add(d);
            }
        }
        g.documents = docs;

        return g;
    }
}
