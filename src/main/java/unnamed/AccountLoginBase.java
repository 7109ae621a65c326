/*
 * Runs the shared login flow for account helpers. Subclasses build a UserAccount, and
 * startTokenLogin or startRegister submit a network task whose completion arrives in the single
 * taskListener. The listener retries failed tasks from a fixed budget per task kind. It sends
 * successful ones to handleLoginResult, handleRegisterResult or the subclass hooks
 * onTokenLoginResult and onLoginError. Successful paths put the account into SessionManager and
 * persist it. Outcomes go to the optional Callback, mostly as 0 or -1, while the detailed code is
 * kept in errorCode for getErrorCode.
 */
package unnamed;

import android.app.Activity;

import com.jalrelia.yidian.HipuApplication;

public abstract class AccountLoginBase {
    private static final String TAG = AccountLoginBase.class.getSimpleName();
    /**
     * Retry budgets per task kind. taskListener decrements one on each failed result and never
     * resets it, so each kind gets at most seven attempts over this object's lifetime.
     */
    protected int remainingLoginRetries = 6;
    protected int remainingRegisterRetries = 6;
    protected int remainingOtherLoginRetries = 6;

    protected Activity activity = null;
    protected UserAccount user = null;
    /**
     * Last detailed failure code, read through getErrorCode; the callback itself usually receives
     * only -1.
     */
    protected int errorCode = 0;
    protected boolean loggedIn = false;
    /**
     * Passed through to loginWithToken; stays false unless something assigns it.
     */
    protected boolean autoLogin = false;
    BaseApiTask currentTask = null;
    public static interface Callback {
        /**
         * Called when the result of the login attempt is ready.
         * @param code The result code; zero for success, otherwise an error code.
         */
        void onResult(int code);
    }
    /**
     * Optional; each notify or report call does nothing while it is null.
     */
    public Callback callback = null;

    public AccountLoginBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void onUserReady(UserAccount user);

    public final int getErrorCode() {
        return errorCode;
    }

    protected final void startTokenLogin(UserAccount user) {
        LoginOtherAccountTask task = new LoginOtherAccountTask(taskListener, (byte) 0);

        long thirdPartyExpire = 7776000;         // default when the stored expiry cannot be parsed
        try {
            // Long.valueOf throws for null or non-numeric text. The catch absorbs that and keeps
            // the default above.
            thirdPartyExpire = Long.valueOf(user.thirdPartyExpire);
        } catch (Exception e) {
        }
        String thirdPartyExtra = user.thirdPartyExtra;
        task.loginWithToken(user.thirdPartyUid, user.token, thirdPartyExpire, user.thirdPartyType, this.autoLogin, null);
        // Recorded before submission; the result comes back through taskListener's
        // LoginOtherAccountTask branch.
        currentTask = task;
        task.waitForSession();
    }

    public final void startRegister(UserAccount user) {
        final LoginTask task = new LoginTask(taskListener, (byte) 0);
        // The result reaches handleRegisterResult through the listener's LoginTask branch, but
        // only when the response reports success.
        task.setCredentials(user.userName, user.credits);

        currentTask = task;
        task.waitForSession();
    }

    protected final void notifyLoginFinished() {
        notifyCallback(false);
    }

    /**
     * Called for every RegisterTask whose task result succeeded, whatever the response says, so it
     * checks response.success itself.
     */
    protected final void handleLoginResult(RegisterTask task) {
        if (task.response.success) {
            // Update session.
            UserAccount user = task.getUser();
            if (user != null) {
                // keep the tokens of the current account when it is the same user
                UserAccount current = SessionManager.getInstance().getAccount();
                // Tokens are copied from the session account only when the user id matches. A
                // repeat login therefore keeps already linked tokens, while a different user keeps
                // its own.
                if (current != null && user.userId == current.userId) {
                    user.setTokens(current.tokens);
                }
                user.saveAccount();
                SessionManager.getInstance().setAccount(user);
                // Passes the stored account to the subclass to continue; for example, GuestLogin
                // registers it through startRegister.
                onUserReady(user);
            }
            else {
                // In the base class this calls back with -1; a subclass that overrides
                // setErrorCode may report nothing.
                setErrorCode(-1);
            }
        } else {
            setErrorCode(task.response.code);
        }
    }

    protected void setErrorCode(int code) {
        errorCode = code;
        // The callback receives -1, not code; callers read the specific code through getErrorCode.
        notifyCallback(false);
    }

    protected final void handleRegisterResult(LoginTask task) {
        // Only reached after response.success. A null user still reports -1 but leaves errorCode
        // unchanged.
        UserAccount user = task.user;
        if (user != null) {
            UserAccount current = SessionManager.getInstance().getAccount();
            if (current != null && user.userId == current.userId) {
                user.setTokens(current.tokens);
            }
            user.saveAccount();
            SessionManager.getInstance().setAccount(user);
            // The ACCOUNT flag is set on this successful path and in the token-login branch of the
            // listener.
            FeatureFlags.setFlag(FeatureFlags.FeatureFlag.ACCOUNT);
            notifyCallback(true);
        } else {
            notifyCallback(false);
        }
    }

    protected abstract void onLoginError(int code);

    protected abstract void onTokenLoginResult(LoginOtherAccountTask task);

    protected void reportError(int code) {
        errorCode = code;
        if (callback != null) {
            // Passes the raw code through, so a code of 0 reads as success to the callback.
            callback.onResult(code);
        }
    }

    protected final void notifyCallback(boolean success) {
        if (callback != null) {
            // Collapses the outcome to 0 for success and -1 for any failure.
            callback.onResult(success ? 0 : -1);
        }
    }

    protected TaskListener taskListener = new TaskListener() {
        @Override
        public final void onCancel() {
        }

        @Override
        public final void onTaskDone(Task task) {
            TaskResult res = task.getResult();
            // A failed result is retried on the same task object after reset(); the first matching
            // instanceof branch spends one unit of its own budget. Example: a LoginTask fails with
            // remainingLoginRetries at 1, so it is resubmitted and the counter drops to 0. Its
            // next failure falls through to notifyLoginFinished.
            if (!res.isSuccess()) {
                // Retry each kind of task a limited number of times.
                if (task instanceof LoginOtherAccountTask && remainingOtherLoginRetries > 0) {
                    remainingOtherLoginRetries--;
                    LoginOtherAccountTask loginTask = (LoginOtherAccountTask) task;
                    loginTask.reset();
                    loginTask.waitForSession();
                    String tag = TAG;
                } else if (task instanceof LoginTask && remainingLoginRetries > 0) {
                    remainingLoginRetries--;
                    LoginTask loginTask = (LoginTask) task;
                    loginTask.reset();
                    loginTask.waitForSession();
                } else if (task instanceof RegisterTask && remainingRegisterRetries > 0) {
                    remainingRegisterRetries--;
                    RegisterTask registerTask = (RegisterTask) task;
                    registerTask.reset();
                    registerTask.waitForSession();
                } else {
                    // Out of retries, or an unhandled task type: reports -1 without changing
                    // errorCode.
                    notifyLoginFinished();
                }
            } else {
                if (task instanceof LoginOtherAccountTask) {
                    LoginOtherAccountTask loginTask = (LoginOtherAccountTask) task;
                    if (loginTask.response.success) {
                        // loggedIn mirrors freshUser, so onboarding is turned on only for a newly
                        // created server account.
                        loggedIn = loginTask.freshUser;
                        FeatureFlags.setFlag(FeatureFlags.FeatureFlag.ACCOUNT);
                        HipuApplication.getInstance().setShowOnboarding(loggedIn);
                        onTokenLoginResult(loginTask);
                    } else {
                        onLoginError(loginTask.response.code);
                    }
                } else if (task instanceof RegisterTask) {
                    RegisterTask rpTask = (RegisterTask) task;
                    // Set before handleLoginResult checks the response, so loggedIn is true even
                    // when that reply reports failure.
                    loggedIn = true;
                    // Ensure onboarding is enabled.
                    HipuApplication.getInstance().setShowOnboarding(loggedIn);
                    handleLoginResult(rpTask);
                } else if (task instanceof LoginTask) {
                    LoginTask loginTask = (LoginTask) task;
                    if (loginTask.response.success) {
                        handleRegisterResult(loginTask);
                    } else {
                        reportError(loginTask.response.code);
                    }
                }
            }
        }
    };
}
