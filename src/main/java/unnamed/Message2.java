/*
 * Holds one message parsed from JSON, with sender details, text or image, and a message id that
 * alone decides equality.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class Message2 implements Serializable {
    // message type
    public int type;
    public String date;
    public String userId;
    public String profile;
    public String nickname;
    public String image;
    public String text;
    public String msgId;

    /**
     * Returns null for null input; absent string keys become empty strings and an absent type
     * becomes 0.
     */
    public static Message2 fromJson(JSONObject json) {
        if (json == null)
            return null;
        Message2 msg = new Message2();
        msg.type = json.optInt("type");
        msg.date = json.optString("date");
        msg.userId = json.optString("userid");
        msg.profile = json.optString("profile");
        msg.nickname = json.optString("nickname");
        msg.image = json.optString("image");
        msg.text = json.optString("text");
        msg.msgId = json.optString("msgid");

        return msg;
    }

    public final boolean isPlainType() {
        return type == 0 || type == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Message2))
            return false;

        // TextUtils.equals treats two null ids as equal, which matches hashCode returning 0 for a
        // null id.
        return TextUtils.equals(((Message2) o).msgId, msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
}
