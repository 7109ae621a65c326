/*
 * Base comment type: two comments are equal and hash alike exactly when their msgId strings match.
 * fromJson fills the shared author, profile and date fields.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Comment2 implements Serializable {

    public String msgId;
    public int userId;
    public String nickname;
    public String profile;
    public String date;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof Comment2)) {
            return false;
        }

        Comment2 otherComment = (Comment2) o;
        // TextUtils.equals treats two null msgIds as equal, which matches hashCode returning 0 for
        // null.
        return TextUtils.equals(otherComment.msgId, msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }

    /**
     * obj must be non-null; the subclasses check for null before calling this.
     */
    public void fromJson(JSONObject obj) {
        msgId = obj.optString("msgid");
        userId = obj.optInt("userid");
        nickname = obj.optString("nickname");
        profile = obj.optString("profile");
        date = obj.optString("date");
    }
}
