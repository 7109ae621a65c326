/*
 * Posts negative feedback as a gzip-compressed JSON body listing the given NewsTag reasons; the
 * response is ignored.
 */
package unnamed;

import com.jalrelia.yidian.data.NewsTag;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NegativeFeedbackRequest extends BaseApiTask {
    public List<NewsTag> reasons;
    public String note;

    private NegativeFeedbackRequest() {
        super(null);
        note = null;
        request = new ApiRequest("interact/negative-feedback");
        apiName = "negative-feedback";
        request.method = "POST";
        request.cacheEnabled = true;
        isPost = true;
    }

    public NegativeFeedbackRequest(byte unused) {
        this();
    }

    @Override
    protected final void handleJson(JSONObject json) {

    }

    @Override
    protected final void writeBody(OutputStream os) throws TaskFailedException {
        JSONObject jsonObj = new JSONObject();
        // With a null or empty reasons list the body is just {}.
        if (reasons != null && reasons.size() > 0) {
            JSONArray arr = new JSONArray();
            Iterator<NewsTag> iterator = reasons.iterator();

            while (iterator.hasNext()) {
                NewsTag tag = iterator.next();
                JSONObject obj = new JSONObject();
                // Empty id or type values are left out, so a tag with neither becomes {} in the
                // array.
                JsonUtil.putStringIfNotEmpty(obj, "id", tag.id);
                JsonUtil.putStringIfNotEmpty(obj, "type", tag.type);
                arr.put(obj);
            }

            try {
                jsonObj.putOpt("reason", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // getBytes() without a charset uses the platform default encoding.
        writeGzip(os, jsonObj.toString().getBytes());
    }
}
