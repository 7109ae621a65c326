/*
 * Posts conversion data to user/set-conversion. setConversion turns a string map into a JSON
 * object nested under a conversion key, and writeBody gzip-writes that text as the POST body. The
 * request always carries model android and the device id hash, has no listener and ignores the
 * response.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetConversionTask extends BaseApiTask
{
    private String conversionJson;

    private SetConversionTask() {
        super((TaskListener)null);
        this.conversionJson = null;
        this.request = new ApiRequest("user/set-conversion");
        this.apiName = "set-conversion";
        this.request.putParam("model", "android");
        this.request.putParam("deviceID", HipuApplication.getInstance().getDeviceIdHash());
        this.request.method = "POST";
        this.request.cacheEnabled = true;
        this.isPost = true;
    }

    public SetConversionTask(final byte b) {
        this();
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }

    /**
     * A map {source: ad} becomes {"conversion":{"source":"ad"}}; a null map throws
     * NullPointerException.
     */
    public final void setConversion(final Map<String, String> map) {
        final JSONObject jsonObject = new JSONObject();
        for (final String key : map.keySet()) {
            final String value = map.get(key);
            try {
                jsonObject.put(key, (Object)value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        final JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("conversion", (Object)jsonObject);
        }
        catch (JSONException ex2) {
            ex2.printStackTrace();
        }
        // Each call replaces the previous body, so only the last map is sent.
        this.conversionJson = jsonObject2.toString();
    }

    @Override
    protected final void writeBody(final OutputStream outputStream) throws RequestException {
        // If setConversion was never called, no body is written.
        if (this.conversionJson != null) {
            this.writeGzip(outputStream, this.conversionJson.getBytes());
        }
    }
}
