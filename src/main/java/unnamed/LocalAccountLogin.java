/*
 * Registers a locally entered account: onUserReady marks role selection as finished and passes the
 * user to startRegister, and both token-login hooks are empty.
 */
package unnamed;

import android.app.Activity;

public final class LocalAccountLogin extends AccountLoginBase {

    public LocalAccountLogin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final void onUserReady(UserAccount user) {
        this.user = user;
        this.user.finishedRoleSelect = true;
        startRegister(user);
    }

    @Override
    protected final void onLoginError(int code) {
    }

    @Override
    protected final void onTokenLoginResult(LoginOtherAccountTask task) {
    }
}
