/*
 * Issues a user/set-nickname request with no parameters of its own and ignores the response body.
 * The byte constructor only makes the private one reachable.
 */
package unnamed;

import org.json.JSONObject;

public final class SetNicknameTask extends BaseApiTask
{
    private SetNicknameTask(final TaskListener taskListener) {
        super(taskListener);
        this.request = new ApiRequest("user/set-nickname");
        this.apiName = "set-nickname";
    }

    public SetNicknameTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }
}
