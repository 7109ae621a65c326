/*
 * Fetches the list of local channels and keeps each entry that ContactInfo.parse turns into a
 * non-null value. channels stays null when the response or its channels array is missing. It is an
 * empty list when the array is present but no entry parses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalChannelListRequest extends BaseApiTask {
    private static final String TAG = LocalChannelListRequest.class.getSimpleName();
    public List<ContactInfo> channels = null;

    private LocalChannelListRequest(TaskListener listener, byte paramByte) {
        super(listener);
        this.request = new ApiRequest("channel/get-local-channel-list");
        this.apiName = "get-local-channel-list";
    }

    public LocalChannelListRequest(TaskListener listener) {
        // The byte constructor does the setup; the byte value is not used.
        this(listener, (byte) 0);
    }

    @Override
    protected final void handleJson(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            JSONArray localJSONArray = paramJSONObject.optJSONArray("channels");
            if (localJSONArray != null) {
                // Presized to the array length; entries that parse to null just leave the list
                // shorter.
                this.channels = new ArrayList(localJSONArray.length());
                for (int i = 0; i < localJSONArray.length(); i++) {
                    ContactInfo localContactInfo = ContactInfo.parse(localJSONArray.optJSONObject(i));
                    if (localContactInfo != null) {
                        this.channels.add(localContactInfo);
                    }
                }
            }
        }
    }
}
