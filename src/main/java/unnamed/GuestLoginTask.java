package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuestLoginTask extends ApiTask
{
    private static final String TAG5;
    public LinkedList<ChannelInfo> channels;
    private String guestToken;
    public String password;
    public UserInfo user;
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

    public GuestLoginTask(final TaskListener taskListener, final byte b) {
        this(taskListener);
    }
    
    @Override
    protected final void handleJson(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.user = new UserInfo();
            this.user.accountType = 0;
            this.user.version = 2;
            this.user.credits = this.password;
            this.user.userName = this.username;
            this.user.userId = JsonUtils.optInt(jsonObject, "userid", -1);
            this.user.finishedRoleSelect = !JsonUtils.optBoolean(jsonObject, "freshuser", true);
            final String optString = JsonUtils.optString(jsonObject, "cookie");
            if (!TextUtils.isEmpty((CharSequence)optString)) {
                AppConfig.getInstance().setCookie(optString);
            }
            if (this.user.nickname == null) {
                this.user.nickname = this.username;
            }
            if (!TextUtils.isEmpty((CharSequence)optString)) {
                PrefUtils.putString("push_token_gcm", (String)null);
                HipuApplication.getInstance().checkPlayServices();
            }
            try {
                final JSONArray jsonArray = jsonObject.getJSONArray("user_channels");
                if (jsonArray != null && jsonArray.length() > 0) {
                    this.channels = new LinkedList<ChannelInfo>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final ChannelInfo parse = ChannelInfo.parse(jsonArray.getJSONObject(i));
                        if (parse != null) {
                            this.channels.add(parse);
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
}
