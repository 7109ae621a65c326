/*
 * Fetches the feedback list and parses each entry into a Message2 kept in feedbackList.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackListRequest extends BaseApiTask {
    public ArrayList<Message2> feedbackList;

    private FeedbackListRequest(TaskListener listener) {
        super(listener);
        request = new ApiRequest("feedback/get-feedback");
        apiName = "getFeedbackList";
    }

    public FeedbackListRequest(TaskListener listener, byte unused) {
        this(listener);
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json != null) {
            try {
                // getJSONArray throws when feedback is absent or not an array; the exception is
                // printed and feedbackList keeps its old value.
                JSONArray jsonArray = json.getJSONArray("feedback");
                // An empty array also leaves feedbackList untouched, so it can stay null and
                // callers must check for that.
                if (jsonArray != null && jsonArray.length() != 0) {
                    feedbackList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws on a non-object element, leaving the list holding
                        // only the entries before it.
                        Message2 feedback = Message2.fromJson(jsonArray.getJSONObject(i));
                        if (feedback != null) {
                            feedbackList.add(feedback);
                        }
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }
}
