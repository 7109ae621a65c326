/*
 * Fetches messages, passing the last stored message id when one exists, saves each reply or
 * document comment to MessageStore, and remembers the id of the last one processed for the next
 * request. It also sets the MESSAGES feature flag and raises a flag on the application instance
 * when a save reports a new message.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListRequest extends BaseApiTask {
    private MessageListRequest() {
        super(null);
        request = new ApiRequest("message/get-message");
        apiName = "messageList";
        // The same preference key is written at the end of handleJson, linking each request to the
        // previous response.
        String lastMessageId = PreferenceUtils.getString("lass_message_id");
        if (lastMessageId != null) {
            request.putParam("last_msgid", lastMessageId);
        }
    }

    public MessageListRequest(byte unused) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject json) {
        // Set on every call, even for a null response.
        FeatureFlags.setFlag(FeatureFlags.FeatureFlag.MESSAGES);

        if (json != null) {
            boolean hasNewMessages = false;

            try {
                JSONArray jsonArray = json.getJSONArray("messages");
                if (jsonArray != null) {
                    Comment2 lastComment = null;
                    // Elements are walked from last to first, so lastComment ends as the earliest
                    // element with type 1 or 2: for [A type 2, B type 1, C type 7], C is skipped,
                    // then B, then A, and A's msgid is stored.
                    int i = jsonArray.length() - 1;
                    while (i >= 0) {
                        JSONObject jsonObject = null;
                        // getJSONObject throws on a non-object element, ending the walk; the
                        // stored id and the application flag are then not updated even if some
                        // messages were saved.
                        jsonObject = jsonArray.getJSONObject(i);
                        int type = jsonObject.optInt("type", -1);
                        Comment2 comment = null;

                        switch (type) {
                            case 1:
                                comment = new ReplyComment();
                                break;
                            case 2:
                                comment = new DocComment();
                                break;
                            default:
                                break;
                        }

                        if (comment != null) {
                            comment.fromJson(jsonObject);
                            lastComment = comment;

                            if (!TextUtils.isEmpty(comment.msgId)) {
                                if (MessageStore.saveMessage(comment.msgId, jsonObject.toString())) {
                                    hasNewMessages = true;
                                }
                            }
                        }

                        i--;
                    }

                    if (lastComment != null) {
                        // The id is stored even when it is empty.
                        PreferenceUtils.putString("lass_message_id", lastComment.msgId);
                    }

                    if (hasNewMessages) {
                        HipuApplication.getInstance().flagE = true;
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            // A separate try block, so a failure reading messages does not stop notifications from
            // being read.
            try {
                JSONArray jsonArray = json.getJSONArray("notifications");

                if (jsonArray != null) {
                    int i = jsonArray.length() - 1;
                    while (i >= 0) {
                        JSONObject jsonObject = null;
                        jsonObject = jsonArray.getJSONObject(i);
                        int type = jsonObject.optInt("type", -1);

                        if (type == 0) {
                            String msgId = jsonObject.getString("msgid");
                            TextUtils.isEmpty(msgId);
                        }

                        i--;
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }
}
