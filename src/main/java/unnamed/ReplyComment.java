/*
 * Extends the base comment with the document id, the original comment's id and text, and the
 * reply's id and text. Null JSON leaves every field unset.
 */
package unnamed;

import org.json.JSONObject;

public final class ReplyComment extends Comment2 {
    public String docId;
    public String commentId;
    public String text;
    public String replyId;
    public String replyText;

    @Override
    public final void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }

        super.fromJson(obj);
        commentId = obj.optString("comment_id");
        text = obj.optString("comment");
        replyId = obj.optString("reply_id");
        replyText = obj.optString("reply");
        docId = obj.optString("docid");
    }
}
