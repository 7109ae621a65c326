/*
 * Logs in with a Facebook access token. onFacebookLogin copies the token, expiry and user id from
 * the SDK result into a new UserAccount and passes it to onUserReady, which starts the base class
 * token login. When the server replies, onTokenLoginResult merges the returned identity into the
 * pending account and falls back to a stored Facebook token if none is set. It then records
 * whether role selection is still needed, saves the account and reports success.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.jalrelia.yidian.R;

public class FacebookLoginHelper extends AccountLoginBase {
    private static final String TAG = FacebookLoginHelper.class.getSimpleName();
    int attempts = 0;

    public FacebookLoginHelper(Activity activity) {
        super(activity);
    }

    /*
     *  set user data based on the 3rd party user info.
     */
    public final void onFacebookLogin(LoginResult result) {
        user = new UserAccount();

        user.accountType = 2;
        final AccessToken at = result.getAccessToken();
        final String fbAccessToken = at.getToken();

        user.token = fbAccessToken;
        // Expiry is kept as epoch milliseconds in a string; startTokenLogin parses it back into a
        // long.
        user.thirdPartyExpire = Long.toString(at.getExpires().getTime());
        user.thirdPartyUid = at.getUserId();

        // The same value 9 is matched against tokenFrom below to find this provider's stored
        // token, so the two must stay equal.
        user.thirdPartyType = 9;
        onUserReady(user);
    }

    @Override
    public final void onUserReady(UserAccount user) {
        if (user == null) {
            // No 3rd party info; tell our caller something went wrong.
            notifyCallback(false);
        } else {
            this.user = user;
            startTokenLogin(user);
        }
    }

    @Override
    protected final void onLoginError(int code) {
        // Unlike the base setErrorCode, this keeps the server code and shows a toast before
        // reporting -1.
        errorCode = code;
        ToastUtil.showToast(R.string.facebook_login_failed, false);
        notifyCallback(false);
    }

    @Override
    protected final void onTokenLoginResult(LoginOtherAccountTask task) {
        UserAccount loginUser = task.user;
        if (loginUser == null) {
            ToastUtil.showToast(R.string.facebook_login_failed, false);
            notifyCallback(false);
        } else {
            // With a pending account, only identity fields are copied, so the token and expiry
            // already obtained are kept. Otherwise the server's account is adopted and tagged with
            // the account and third-party types used above.
            if (user != null) {
                user.userId = loginUser.userId;
                user.userName = loginUser.userName;
                user.nickname = loginUser.nickname;
                user.profileUrl = loginUser.profileUrl;

            } else {
                user = loginUser;
                user.accountType = 2;
                user.thirdPartyType = 9;
            }

            if (TextUtils.isEmpty(user.token)) {
                // Fall back to the stored Facebook token of the account.
                UserAccount.AccountToken third = null;
                if (user.tokens != null) {
                    for (UserAccount.AccountToken token : user.tokens) {
                        if (token.tokenFrom == 9) {
                            third = token;
                            break;
                        }
                    }
                }

                if (third != null) {
                    user.thirdPartyExpire = third.expiresIn;
                    user.token = third.accessToken;
                    user.thirdPartyUid = third.sid;
                }
            }

            // A fresh server account still needs role selection; an existing one is marked as
            // done.
            if (task.freshUser)
                user.finishedRoleSelect = false;
            else
                user.finishedRoleSelect = true;

            // Stored in the session and persisted before success is reported with code 0.
            SessionManager.getInstance().setAccount(user);
            user.saveAccount();
            notifyCallback(true);
        }
    }
}
