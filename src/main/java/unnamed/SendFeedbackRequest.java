/*
 * Posts feedback as a gzip-compressed JSON body built from clientInfo with the text added, and
 * parses the feedback object in the response into a Message2.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendFeedbackRequest extends BaseApiTask {
    public String clientInfo;
    public Message2 feedback;
    public String text;

    public SendFeedbackRequest(TaskListener listener) {
        super(listener);
        request = new ApiRequest("feedback/send-feedback");
        apiName = "sendFeedback";
        request.method = "POST";
        request.cacheEnabled = true;
        isPost = true;
    }

    @Override
    protected final void writeBody(OutputStream os) {
        String body = this.buildBody();
        super.writeGzip(os, body.getBytes());
    }

    private String buildBody() {
        String body = "";

        try {
            // clientInfo must be JSON object text; otherwise the exception is printed and an empty
            // body is sent.
            JSONObject jsonObject = new JSONObject(clientInfo);
            // text goes in at the top level, replacing any text key already in clientInfo.
            jsonObject.put("text", text);
            body = jsonObject.toString();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return body;
    }

    @Override
    protected final void handleJson(JSONObject json) {
        if (json != null) {
            try {
                // getJSONObject throws when feedback is absent, leaving the field as it was.
                JSONObject jsonObj = json.getJSONObject("feedback");
                if (jsonObj != null) {
                    feedback = Message2.fromJson(jsonObj);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }
}
