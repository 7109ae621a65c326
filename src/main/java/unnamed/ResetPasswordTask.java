/*
 * Issues a user/reset-password request with no parameters of its own and ignores the response
 * body. The byte constructor only makes the private one reachable.
 */
package unnamed;

import org.json.JSONObject;

public final class ResetPasswordTask extends BaseApiTask
{
    private ResetPasswordTask(final TaskListener taskListener) {
        super(taskListener);
        this.request = new ApiRequest("user/reset-password");
        this.apiName = "reset-password";
    }

    public ResetPasswordTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
    }
}
