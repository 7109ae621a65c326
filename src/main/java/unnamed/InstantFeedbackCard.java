/*
 * Holds NewsItem2 documents as an INSTANT_FEEDBACK feed item. It is built either from a JSON
 * "documents" array or directly from an existing list of documents.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstantFeedbackCard extends FeedItem implements Serializable {
    public LinkedList<NewsItem2> documents;

    public InstantFeedbackCard() {
        documents = new LinkedList<NewsItem2>();
        this.type = NewsItem2.ArticleType.INSTANT_FEEDBACK;
    }

    /**
     * Returns null for null input or for a missing or non-array "documents" key. A document that
     * NewsItem2.fromJson returns as null is dropped. A non-object element stops the loop after the
     * card exists, so a partly filled card comes back without fillFromJson.
     */
    public static InstantFeedbackCard parseInstantFeedback(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        InstantFeedbackCard insFdCard = null;
        try {
            JSONArray docArray = obj.getJSONArray("documents");
            if (docArray == null) {
                return null;
            }

            insFdCard = new InstantFeedbackCard();
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject docJsonObject = docArray.getJSONObject(i);
                NewsItem2 doc = NewsItem2.fromJson(docJsonObject);
                if (doc != null) {
                    insFdCard.documents.add(doc);
                }
            }
            fillFromJson(insFdCard, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insFdCard;
    }

    /**
     * Returns null for null or empty input. The given references go into a new list, and
     * fillFromJson is not called, unlike on the JSON path.
     */
    public static InstantFeedbackCard fromDocuments(List<NewsItem2> docs) {
        if (docs == null || docs.size() == 0) {
            return null;
        }

        InstantFeedbackCard insFdCard = new InstantFeedbackCard();
        insFdCard.documents.addAll(docs);
        return insFdCard;
    }

    @Override
    public final LinkedList<NewsItem2> getItems() {
        return documents;
    }

    @Override
    public final int getCount() {
        return documents.size();
    }
}
