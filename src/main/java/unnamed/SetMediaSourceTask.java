/*
 * Issues a user/set-media-source request with no parameters of its own and ignores the response
 * body. The byte constructor only makes the private one reachable.
 */
package unnamed;

import org.json.JSONObject;

public final class SetMediaSourceTask extends BaseApiTask
{
    private SetMediaSourceTask(final TaskListener taskListener) {
        super(taskListener);
        this.request = new ApiRequest("user/set-media-source");
        this.apiName = "set-media-source";
    }

    public SetMediaSourceTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }
}
