/*
 * Creates a guest account. createGuest derives a username and password from a generated guest
 * name, fills a GuestLoginTask request and submits it with guestListener instead of the base
 * retrying listener. A successful reply with a user goes into SessionManager and storage, and
 * reportError(0) reports success. Server channels replace the user's channels; without them
 * onboarding is switched on. Other outcomes report a failure code and log the failed attempt.
 * reportError maps codes to the callback's 0 or -1, and setErrorCode does nothing.
 */
package unnamed;

import android.app.Activity;

import com.jalrelia.yidian.HipuApplication;

public final class GuestLogin extends AccountLoginBase {
    TaskListener guestListener = new TaskListener() {
        @Override
        public final void onCancel() {
        }

        @Override
        public final void onTaskDone(Task task) {
            if (task instanceof GuestLoginTask) {
                GuestLoginTask loginTask = (GuestLoginTask) task;
                TaskResult res = loginTask.getResult();
                // Stays -1 unless the server reports code 31, which becomes -4 for callers reading
                // getErrorCode.
                int code = -1;
                if (res.isSuccess()) {
                    if (loginTask.response.success) {
                        UserAccount user = loginTask.user;
                        if (user != null) {
                            SessionManager.getInstance().setAccount(user);
                            user.saveAccount();

                            // Server-provided channels replace the current user data's channels;
                            // without them onboarding is turned on instead.
                            if (loginTask.channels != null)
                                SessionManager.getInstance().getCurrentUserData().setChannels(loginTask.channels);
                            else
                                HipuApplication.getInstance().setShowOnboarding(true);

                            if (activity != null) {
                                Activity context = activity;
                                UserActionLogger.logEventWithField("create_guest_result", "result", "success");
                            }

                            loggedIn = true;
                            // Sets errorCode to 0 and calls back with 0; the return skips the
                            // failure logging below.
                            reportError(0);
                            return;
                        }
                    } else if (loginTask.response.code == 31) {
                        code = -4;
                    }
                }
                // Reached for a failed task, an unsuccessful response or a null user. The callback
                // gets -1 while errorCode keeps the specific code.
                reportError(code);

                if (activity != null) {
                    Activity context = activity;
                    UserActionLogger.logEventWithField("create_guest_result", "result", "failed");
                }
            }
        }
    };

    public GuestLogin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public final void createGuest(boolean guestMode) {
        UserAccount user = new UserAccount();
        // The generated guest name serves as both username and credits.
        user.userName = GuestIdentity.getGuestName();
        user.credits = user.userName;
        user.accountType = 0;
        this.user = user;
        if (this.user == null) {
            notifyCallback(false);
        } else {
            String email = user.userName;
            final GuestLoginTask task = new GuestLoginTask(guestListener, (byte) 0);

            task.username = email;
            task.request.putParam("username", task.username);
            // Hashed from the lowercased name and the name itself, the same inputs onUserReady
            // uses for credits, so both paths derive the same value for a given name.
            task.password = AccountTask.hashPassword(email.toLowerCase(), task.username);
            task.request.putParam("password", task.password);
            task.request.putParam("autoStartup", guestMode);
            // The secret uses the same hash, with the fixed salt constant in place of the name.
            task.request.putParam("secret", AccountTask.hashPassword(email.toLowerCase(), "SECRET_SALT_PLACEHOLDER"));
            task.request.putParam("token", HipuApplication.getInstance().getImei());
            // Common parameters are added after all task-specific ones.
            CommonParamsHelper.addCommonParams(task.request);
            task.waitForSession();
        }
    }

    @Override
    public final void onUserReady(UserAccount user) {
        // Re-derives credits from the user name, then registers through startRegister. Its results
        // go through the base listener to handleRegisterResult.
        this.user = user;
        user.credits = AccountTask.hashPassword(user.userName.toLowerCase(), user.userName);
        startRegister(user);
    }

    @Override
    protected final void onLoginError(int code) {
    }

    @Override
    protected final void onTokenLoginResult(LoginOtherAccountTask task) {
    }

    @Override
    protected final void reportError(int code) {
        // Keeps the raw code for getErrorCode but collapses the callback to 0 or -1; for example,
        // -4 reaches the callback as -1.
        errorCode = code;

        if (code == 0)
            notifyCallback(true);
        else
            notifyCallback(false);
    }

    /**
     * Failures that the base class routes through setErrorCode, such as a missing user in
     * handleLoginResult, record no code and trigger no callback here.
     */
    @Override
    protected final void setErrorCode(int code) {
        // Do nothing.
    }
}
