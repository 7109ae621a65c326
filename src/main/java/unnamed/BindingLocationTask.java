/*
 * Sends the location string as a gzip-written POST body to user/binding-location and ignores
 * whatever the response contains.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONObject;

public final class BindingLocationTask extends BaseApiTask
{
    public String location;

    public BindingLocationTask(final TaskListener taskListener) {
        super(taskListener);
        this.location = null;
        this.apiName = "binding-location";
        (this.request = new ApiRequest("user/binding-location")).method = "POST";
        this.request.cacheEnabled = true;
        this.isPost = true;
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }

    @Override
    protected final void writeBody(final OutputStream outputStream) throws RequestException {
        // location must be set before the body is written, because a null location throws
        // NullPointerException here.
        this.writeGzip(outputStream, this.location.getBytes());
    }
}
