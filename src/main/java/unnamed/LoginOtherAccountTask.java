/*
 * Logs in with a third-party access token through user/login-other-account. loginWithToken fills
 * the token, sid, expiry, source and common parameters before the request runs. handleJson then
 * parses the account, sets initFlag on the application when there is no session account or the
 * user changes, stores the cookie and the freshuser flag, and collects the user's channels.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginOtherAccountTask extends BaseApiTask
{
    /**
     * Package-visible; stays null unless the response holds a non-empty user_channels array.
     */
    LinkedList<Channel> channels;
    public boolean freshUser;
    public UserAccount user;

    private LoginOtherAccountTask(final TaskListener taskListener) {
        super(taskListener);
        this.user = null;
        this.channels = null;
        this.freshUser = false;
        this.request = new ApiRequest("user/login-other-account");
        this.apiName = "login-other-account";
    }

    /**
     * The byte argument is ignored and only makes the private constructor reachable.
     */
    public LoginOtherAccountTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }

    @Override
    protected final void handleJson(final JSONObject jsonObject) {
        // A null response clears user but leaves freshUser and channels as they were.
        if (jsonObject == null) {
            this.user = null;
            return;
        }
        this.user = UserAccount.parseAccount(jsonObject);
        final String cookie = JsonUtil.optString(jsonObject, "cookie");
        // initFlag is set when the session has no account or the parsed user has a different
        // userId. A null parsed user with an existing account leaves the flag unchanged.
        final UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            HipuApplication.getInstance().initFlag = true;
        }
        else if (this.user != null && account.userId != this.user.userId) {
            HipuApplication.getInstance().initFlag = true;
        }
        // setCookie runs without the emptiness check used just below, so an absent cookie reaches
        // it as whatever optString returned.
        SessionManager.getInstance().setCookie(cookie);
        if (!TextUtils.isEmpty(cookie)) {
            PreferenceUtils.putString("push_token_gcm", null);
            HipuApplication.getInstance().checkPlayServices();
        }
        // freshuser defaults to false here, the opposite of the guest login's default.
        this.freshUser = JsonUtil.optBoolean(jsonObject, "freshuser", false);
        try {
            // A missing user_channels key throws JSONException, which is caught below and leaves
            // channels null; rejected entries are skipped.
            final JSONArray jsonArray = jsonObject.getJSONArray("user_channels");
            if (jsonArray != null && jsonArray.length() > 0) {
                this.channels = new LinkedList<Channel>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final Channel channel = Channel.parse(jsonArray.getJSONObject(i));
                    if (channel != null) {
                        this.channels.add(channel);
                    }
                }
            }
        }
        catch (JSONException ex) {}
    }

    public final void loginWithToken(final String sid, final String accessToken, final long expiresIn, final int tokenFrom, final boolean sync, final String extraInfo) {
        this.request.putParam("access_token", accessToken);
        this.request.putParam("sid", sid);
        this.request.putParam("expires_in", expiresIn);
        this.request.putParam("token_from", tokenFrom);
        // sync is sent as 1 only when true; false omits the parameter.
        if (sync) {
            this.request.putParam("sync", 1);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            // If encoding fails, extra_info is still added, with a null value.
            String encodedExtraInfo = null;
            try {
                encodedExtraInfo = URLEncoder.encode(extraInfo);
            }
            catch (Exception ex) {}
            this.request.putParam("extra_info", encodedExtraInfo);
        }
        this.request.putParam("appid", "YOUR_APP_ID");
        CommonParamsHelper.addCommonParams(this.request);
    }
}
