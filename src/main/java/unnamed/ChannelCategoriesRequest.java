/*
 * Configures a request for the channel-categories config endpoint and, when a JSON response
 * arrives, parses it into a ChannelSelection kept in a public field for the caller to read.
 */
package unnamed;

import org.json.JSONObject;

public class ChannelCategoriesRequest extends BaseApiTask {

    private static final String TAG = ChannelCategoriesRequest.class.getSimpleName();

    public ChannelSelection channelCategories = null;
    private String selectedChannel = null;

    private ChannelCategoriesRequest(TaskListener listener, byte unused) {
        super(listener);
        request = new ApiRequest("config/channel-categories");
        apiName = "channel-categories";
    }

    public ChannelCategoriesRequest(TaskListener listener) {
        // The byte argument is ignored; it only selects the private constructor.
        this(listener, (byte) 0);
    }

    /**
     * Sends the value as the "selected" parameter and keeps a copy.
     */
    public final void setSelectedChannel(String channelId) {
        request.putParam("selected", channelId);
        selectedChannel = channelId;
    }

    @Override
    protected final void handleJson(JSONObject json) {
        // A null response leaves channelCategories unchanged rather than clearing it.
        if (json != null) {
            final ChannelSelection channelSelection = ChannelSelection.parse(json);
            channelCategories = channelSelection;
        }
    }
}
