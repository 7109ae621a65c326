/*
 * Logs in as a guest through user/login-as-guest. From a non-null response it builds a UserAccount
 * out of the userid and freshuser fields plus the username and password set on this task, stores
 * any cookie with the SessionManager, and collects the user's channels.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuestLoginTask extends BaseApiTask
{
    private static final String TAG5;
    public LinkedList<Channel> channels;
    private String guestToken;
    /**
     * password and username are public and only cleared in this class, so the caller assigns them
     * before the response is handled; otherwise the account receives null for both.
     */
    public String password;
    public UserAccount user;
    public String username;
    
    static {
        TAG5 = AccountTask.class.getSimpleName();
    }
    
    private GuestLoginTask(final TaskListener taskListener) {
        super(taskListener);
        this.user = null;
        this.channels = null;
        this.guestToken = null;
        this.password = null;
        this.username = null;
        this.request = new ApiRequest("user/login-as-guest");
        this.apiName = "login-as-guest";
    }

    /**
     * The byte argument is ignored and only makes the private listener-only constructor reachable.
     */
    public GuestLoginTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }
    
    @Override
    protected final void handleJson(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.user = new UserAccount();
            this.user.accountType = 0;
            this.user.version = 2;
            this.user.credits = this.password;
            this.user.userName = this.username;
            this.user.userId = JsonUtil.optInt(jsonObject, "userid", -1);
            // freshuser defaults to true, so a response without it marks role selection as not
            // finished.
            this.user.finishedRoleSelect = !JsonUtil.optBoolean(jsonObject, "freshuser", true);
            final String cookie = JsonUtil.optString(jsonObject, "cookie");
            if (!TextUtils.isEmpty(cookie)) {
                SessionManager.getInstance().setCookie(cookie);
            }
            if (this.user.nickname == null) {
                this.user.nickname = this.username;
            }
            if (!TextUtils.isEmpty(cookie)) {
                PreferenceUtils.putString("push_token_gcm", null);
                HipuApplication.getInstance().checkPlayServices();
            }
            try {
                // A missing user_channels key throws, and the catch leaves channels null. An empty
                // array also leaves channels null. Entries that Channel.parse rejects are dropped,
                // and a failure partway keeps the channels parsed so far.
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
            catch (Exception ex) {}
        }
    }
}
