/*
 * Requests documents by id, parses the returned documents into NewsItem2 objects and saves them to
 * the local news database; setDocIds must run before execute for any parameters to be sent.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequest extends BaseApiTask {
    private final String TAG = ContentRequest.class.getSimpleName();

    public LinkedList<NewsItem2> documents = null;
    public String[] docIds = null;
    private long startTime2 = 0;

    private ContentRequest(TaskListener listener) {
        super(listener);
        request = new ApiRequest("contents/content");
        apiName = "doc-content";
    }

    public ContentRequest(TaskListener listener, byte unused) {
        this(listener);
    }

    @Override
    public final void execute() throws TaskFailedException, TaskCancelledException {
        // Stamped before the base execute runs, so it covers the whole request.
        startTime2 = System.currentTimeMillis();
        super.execute();
    }

    /**
     * Sets no parameters when ids is null. Non-null ids are joined with commas, so {"a", "b", "c"}
     * gives "a,b,c". A comma is added only between non-null entries.
     */
    public final void setDocIds(String[] ids, boolean bottomChannels, boolean relatedDocs) {
        this.docIds = ids;
        if (ids != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(ids[i]);
                }
            }

            String s = sb.toString();
            // An array holding only nulls still sends docid as an empty string, along with the two
            // flags.
            request.putParam("docid", s);
            request.putParam("bottom_channels", bottomChannels);
            request.putParam("related_docs", relatedDocs);
        }
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json != null) {
            // Each non-null response replaces documents with a fresh list, so results from an
            // earlier run are dropped.
            documents = new LinkedList<>();

            try {
                JSONArray docs = json.getJSONArray("documents");

                if (docs != null && docs.length() > 0) {
                    for (int i = 0; i < docs.length(); i++) {
                        // getJSONObject throws on a non-object element; the catch then leaves the
                        // items parsed so far in documents, but they are not saved.
                        JSONObject doc = docs.getJSONObject(i);
                        NewsItem2 news = NewsItem2.fromJson(doc);

                        if (news != null) {
                            documents.add(news);
                        }
                    }

                    // Saving happens whenever the array is non-empty, so a response whose items
                    // all fail to parse saves an empty list.
                    NewsDatabase.saveContents(documents);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
