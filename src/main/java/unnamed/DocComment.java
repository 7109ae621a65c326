/*
 * Adds the document id, comment text and comment id to the base comment fields; null JSON leaves
 * every field untouched.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class DocComment extends Comment2 implements Serializable {

    public String docId;
    public String text;
    public String commentId;

    @Override
    public final void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }

        super.fromJson(obj);

        docId = obj.optString("docid");
        text = obj.optString("comment");
        commentId = obj.optString("comment_id");
    }
}
