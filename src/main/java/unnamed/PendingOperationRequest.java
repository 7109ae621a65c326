/*
 * Replays a stored PendingOperation: the saved URL is requested again, as a POST with the saved
 * body when one exists, and the response is not used further.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;

import org.json.JSONObject;

public class PendingOperationRequest extends BaseApiTask {

    private static final String TAG = PendingOperationRequest.class.getSimpleName();

    public PendingOperation operation = null;

    private PendingOperationRequest(PendingOperation op, TaskListener listener) {
        super(listener);
        apiName = "pending-operation";
        this.operation = op;
        request = new ApiRequest(operation.operation);
        // The operation name sets the API path, and the complete stored URL is then set on the
        // request.
        request.setFullUrl(operation.requestUrl);

        // Only a non-empty postParams switches the request to POST.
        if (!TextUtils.isEmpty(operation.postParams)) {
            isPost = true;
            request.method = "POST";
            request.cacheEnabled = true;
        }
    }

    public PendingOperationRequest(PendingOperation op, TaskListener listener, byte unused) {
        this(op, listener);
    }

    @Override
    protected final void writeBody(OutputStream os) throws TaskFailedException {
        // Sent gzip-compressed as stored, using the platform default charset.
        writeGzip(os, operation.postParams.getBytes());
    }

    @Override
    protected final void handleJson(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        sb.append("pending op response:\n");
        sb.append(json.toString());
    }
}
