/*
 * Lets a user register a new account or log in with an email and password, then switches the app's
 * session to the resulting account. Two text watchers enable the login and register buttons only
 * while the email contains '@' and the password has at least six characters. Register runs an
 * UpdateInfoTask for a signed-in guest or a RegisterTask otherwise. Both report to
 * registerListener, which saves the account and runs an OnboardingChannelTask before the screen
 * closes. Login goes through LocalAccountLogin, which calls back into onResult. While the activity
 * is stopped, task results are parked by deferredListener and replayed in onStart.
 */
package com.jalrelia.yidian.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;

import java.io.File;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AccountLoginBase;
import unnamed.AccountTask;
import unnamed.ChannelGroup2;
import unnamed.ChatMessageStore;
import unnamed.FileStorageUtil;
import unnamed.GuestIdentity;
import unnamed.LocalAccountLogin;
import unnamed.NewsCache;
import unnamed.OnboardingChannelTask;
import unnamed.PreferenceUtils;
import unnamed.RegisterTask;
import unnamed.ResetPasswordTask;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskDispatcher;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.UpdateInfoTask;
import unnamed.UserAccount;
import unnamed.UserActionLogger;
import unnamed.UserChannelConfig;

public class RegisterActivity extends HipuBaseAppCompatActivity implements AccountLoginBase.Callback {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Session account when the screen opened, or a blank UserAccount when there is none; onCreate
     * copies its name into email when the name ends with ".com".
     */
    UserAccount currentUser = null;
    boolean dirty = false;
    /**
     * Runs on the password field. An IME action of R.id.login or IME_NULL (the Enter key) starts
     * register when both fields are valid and consumes the event; any other action falls through
     * to the default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                if (emailValid && passwordValid) {
                    register();
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Replaced in onCreate by the "from" intent extra. onResult checks it for "comment" to decide
     * whether a successful login only closes the screen or also clears cached session data first.
     */
    private String fromSource = "Settings";
    /**
     * Register or update task in flight; onStop and onStart swap its listener between
     * deferredListener and registerListener.
     */
    private AccountTask currentTask = null;
    private String email = null;
    private String password = null;
    private String tempText = null;
    private EditText emailEdit = null;
    private EditText passwordEdit = null;
    private TextView forgotPasswordView = null;
    private View loginForm = null;
    private View registerButton = null;
    private View loginButton = null;
    private TextView emailErrorView = null;
    private TextView passwordErrorView = null;
    /**
     * Set by onLogin; onResult reads its error code when the login fails.
     */
    LocalAccountLogin loginTask = null;
    /**
     * Stops register and onLogin from starting a second request while one runs; cleared when a
     * task finishes or is cancelled, and in onResult.
     */
    private boolean busy = false;
    /**
     * Holds a result that arrived while the activity was stopped; onStart hands it to
     * registerListener once and then clears it.
     */
    private Task deferredTask = null;
    /**
     * Set when a cancellation arrives while stopped; onStart replays it once and resets it.
     */
    private boolean deferredCancel = false;
    private TaskListener deferredListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            deferredTask = task;
        }

        @Override
        public void onCancel() {
            deferredCancel = true;
        }
    };
    /**
     * Kept up to date by the text watchers; both must be true for the buttons to enable and for
     * the editor action to register.
     */
    private boolean emailValid = false;
    private boolean passwordValid = false;

    /**
     * Handles results from RegisterTask and UpdateInfoTask, including results replayed by onStart.
     * It first re-enables the register button and clears busy, then branches on the task's result
     * code: 0 means a server reply arrived, 3 shows a network error, and any other code shows a
     * communication error.
     */
    private TaskListener registerListener = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            registerButton.setEnabled(true);
            busy = false;
            switch (task.getResult().code) {
                case 0:
                    // An UpdateInfoTask answered with code 30 falls back to a fresh RegisterTask
                    // with the same credentials. busy and the disabled button are set again
                    // because the first lines of this method cleared them, and the progress bar
                    // stays visible.
                    if (task instanceof UpdateInfoTask && ((UpdateInfoTask) task).response.code == 30){
                        busy = true;
                        registerButton.setEnabled(false);
                        currentTask = new RegisterTask(registerListener, (byte) 0);
                        currentTask.setLoginCredentials(email, password);
                        currentTask.waitForSession();
                    }else{
                        AccountTask t = (AccountTask) task;
                        ApiResponse response = t.response;
                        UserActionLogger.logEventWithSource("regist", "settings");

                        if (response.success) {
                            UserAccount user = t.getUser();
                            if (user != null) {
                                UserAccount currentUser = SessionManager.getInstance().getAccount();
                                // accountType 1 and the role-selection flag carried over from the
                                // previously signed-in account are both set before saveAccount, so
                                // they are stored with the new account.
                                user.accountType = 1;
                                user.finishedRoleSelect = currentUser.finishedRoleSelect;
                                user.saveAccount();
                                SessionManager.getInstance().setAccount(user);
                                // A new per-user channel config, keyed by the new user id, is
                                // added to the session.
                                UserChannelConfig config = new UserChannelConfig();
                                config.userId = user.userId;
                                SessionManager.getInstance().addUserData(config);
                                new StringBuilder("login/register: username=").append(user.userName);
                                new StringBuilder("login/register: credits=").append(user.credits);
                                new StringBuilder("login/register: userid =").append(user.userId);
                                SessionManager.getInstance().loaded = true;
                                GuestIdentity.clearGuestName();
                                setResult(Activity.RESULT_OK);
                                SessionManager.getInstance().hasUnread = true;
                                HipuApplication.getInstance();
                                HipuApplication.setShowOnboarding(true);
                                // The screen closes only after this onboarding request finishes in
                                // afterRegisterListener, so the progress bar stays up until then.
                                new OnboardingChannelTask(afterRegisterListener).waitForSession();
                            }
                        } else {

                            // Code 32 means the email is already taken. The email field switches
                            // to the error style and takes focus; emailWatcher resets that style
                            // on the next edit, and readInputs resets it on the next request.
                            if (response.code == 32) {
                                emailErrorView.setText(getString(R.string.error_username_used));
                                emailErrorView.setVisibility(View.VISIBLE);
                                emailEdit.setTextColor(getResources().getColor(R.color.particle_error));
                                emailEdit.setBackgroundResource(R.drawable.sign_in_edit_error);
                                emailEdit.requestFocus();
                            } else {

                                ToastUtil.showToast(R.string.register_failed, false);
                            }
                            showProgress(false);
                        }
                    }

                    break;

                case 3:
                    ToastUtil.showToast(R.string.network_error, false);
                    showProgress(false);
                    break;

                default:
                    ToastUtil.showToast(R.string.communication_error, false);
                    showProgress(false);
                    break;
            }
        }

        // Only clears busy, so a new request can start.
        @Override
        public void onCancel() {
            busy = false;
        }
    };

    /**
     * Hides the progress bar, then shows the success toast only when the task finished and the
     * server's response code is 0; any other outcome shows the failure toast.
     */
    private TaskListener resetPasswordListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            showProgress(false);
            if (task instanceof ResetPasswordTask) {
                ResetPasswordTask resetPasswordTask = (ResetPasswordTask) task;
                if (resetPasswordTask.getResult().isSuccess()
                        && resetPasswordTask.response.code == 0) {
                    ToastUtil.showToast(R.string.reset_passwd_success, true);
                } else {
                    ToastUtil.showToast(R.string.reset_passwd_failed, true);
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * After each edit, clears any error style and re-checks the email, which counts as valid when
     * it contains '@'. For example, "a@b" passes and "ab" fails. Both buttons are enabled only
     * while the email and the password are both valid.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2,
                                  int i3) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            emailErrorView.setVisibility(View.INVISIBLE);
            emailEdit.setTextColor(getResources().getColor(R.color.particle_dark));
            emailEdit.setBackgroundResource(R.drawable.sign_in_edit);
            emailValid = (editable.toString().contains("@"));
            loginButton.setEnabled(emailValid && passwordValid);
            registerButton.setEnabled(emailValid && passwordValid);
        }
    };
    /**
     * A password of six or more characters is valid: "abcde" fails and "abcdef" passes. Button
     * state follows the same rule as in emailWatcher.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2,
                                  int i3) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            passwordErrorView.setVisibility(View.INVISIBLE);
            passwordEdit.setTextColor(getResources().getColor(R.color.particle_dark));
            passwordEdit.setBackgroundResource(R.drawable.sign_in_edit);
            passwordValid = (editable.toString().length() >= 6);
            loginButton.setEnabled(emailValid && passwordValid);
            registerButton.setEnabled(emailValid && passwordValid);
        }
    };
    /**
     * Ends the register flow once the onboarding channel request completes. When both the request
     * and the server reply succeed and carry at least one channel group, those groups become the
     * current user's sections. The screen closes whether or not that happened.
     */
    private TaskListener afterRegisterListener = new TaskListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onTaskDone(Task task) {
            OnboardingChannelTask onboardingTask = (OnboardingChannelTask) task;
            if (onboardingTask.getResult().isSuccess()) {
                if (onboardingTask.response.success) {
                    List<ChannelGroup2> presetInfo = onboardingTask.pages;
                    if (presetInfo != null && presetInfo.size() > 0) {
                        SessionManager.getInstance().getCurrentUserData().setSections(presetInfo);
                    }
                }
            }
            showProgress(false);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup activity variables
        currentUser = SessionManager.getInstance().getAccount();
        if (currentUser == null) {
            currentUser = new UserAccount();
        }

        setContentView(R.layout.register_layout);
        initToolbar();
        // A missing "from" extra counts as "Guide", so only an explicit "comment" source takes the
        // short path in onResult.
        fromSource = getIntent().getStringExtra("from");
        if (fromSource == null) {
            fromSource = "Guide";
        }

        // initialize fields state
        registerButton = findViewById(R.id.btnRegister);
        loginButton = findViewById(R.id.btnLogin);
        forgotPasswordView = (TextView) findViewById(R.id.forgotPasswd);


        // A session name ending in ".com" is kept as the starting email value.
        if (currentUser.userName != null && currentUser.userName.endsWith(".com")) {
            email = currentUser.userName;
        }
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setOnEditorActionListener(editorActionListener);
        emailEdit.addTextChangedListener(emailWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        loginForm = findViewById(R.id.login_form);

        emailErrorView = (TextView) findViewById(R.id.register_layout_email_error);
        passwordErrorView = (TextView) findViewById(R.id.register_layout_password_error);

        UserActionLogger.logEvent("PageRegister");
    }

    public void onRegister(View view) {
        register();
    }

    /**
     * Ignored while busy. Builds a UserAccount from the typed email and a hash of the email and
     * password, then hands it to LocalAccountLogin, which reports back through onResult.
     * readInputs runs first, so email holds the field text and is not null.
     */
    public void onLogin(View view) {
        if (busy) return;
        readInputs();
        showProgress(true);
        busy = true;
        loginTask = new LocalAccountLogin(this);
        loginTask.callback = this;
        UserAccount account = new UserAccount();
        account.userName = email;
        // The email is lowercased only for hashing; userName keeps the case as typed.
        account.credits = AccountTask.hashPassword(email.toLowerCase(), password);
        loginTask.onUserReady(account);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Resets both fields to their normal style, hides both error labels, and copies the field text
     * into email and password; it returns true in every case.
     */
    private boolean readInputs() {
        emailErrorView.setVisibility(View.INVISIBLE);
        passwordErrorView.setVisibility(View.INVISIBLE);
        passwordEdit.setTextColor(getResources().getColor(R.color.particle_dark));
        emailEdit.setTextColor(getResources().getColor(R.color.particle_dark));
        emailEdit.setBackgroundResource(R.drawable.sign_in_edit);
        passwordEdit.setBackgroundResource(R.drawable.sign_in_edit);

        this.email = emailEdit.getText().toString();
        this.password = passwordEdit.getText().toString();

        return true;
    }

    /**
     * Ignored while busy. Otherwise it reads the fields, shows progress, disables the register
     * button and starts one account task whose result goes to registerListener.
     */
    public final void register() {
        if (busy) return;
        readInputs();

        showProgress(true);
        busy = true;
        registerButton.setEnabled(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        UserAccount account = SessionManager.getInstance().getAccount();
        if(account != null && account.userId > 0 && account.userName.startsWith("HG_")){ // guest accounts are updated instead of registering a new one
            new StringBuilder("old guest id=").append(account.userId);
            new StringBuilder("old user name=").append(account.userName);
            // A guest is recognised by a positive user id and a name starting with "HG_". If the
            // server answers this update with code 30, registerListener retries it as a plain
            // RegisterTask.
            currentTask = new UpdateInfoTask(registerListener, (byte) 0);
            currentTask.setLoginCredentials(email, password);
            currentTask.waitForSession();
        }else{
            currentTask = new RegisterTask(registerListener, (byte) 0);
            currentTask.setLoginCredentials(email, password);
            currentTask.waitForSession();
        }

    }


    /**
     * Sends a reset request for the text in the email field. The full-string match against the
     * email pattern only decides whether the soft keyboard is hidden; the request is sent either
     * way, and its result goes to resetPasswordListener.
     */
    public void onForgetPassword(View view) {
        if (this.emailEdit.getText().toString().matches(Patterns.EMAIL_ADDRESS.toString())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        ResetPasswordTask resetPasswordTask = new ResetPasswordTask(resetPasswordListener, (byte) 0);
        String email = this.emailEdit.getText().toString();
        resetPasswordTask.request.putParam("username", email);

        resetPasswordTask.waitForSession();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void showProgress(final boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reattaches registerListener to the running task, then replays any result or cancellation
     * parked by deferredListener while stopped. Each stored value is cleared before the replay, so
     * it is delivered only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.currentTask != null) {
            currentTask.listener = registerListener;
        }
        if (deferredTask != null) {
            Task t = deferredTask;
            deferredTask = null;
            registerListener.onTaskDone(t);
        }
        if (deferredCancel) {
            deferredCancel = false;
            registerListener.onCancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice
     **/
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching the listener means a task that finishes after the screen has stopped does not
        // call back into this activity's views until the screen starts again.
        if (this.currentTask != null) {
            currentTask.listener = deferredListener;
        }
    }

    public void onForgotPwd(View view) {

    }

    /**
     * Closes with RESULT_CANCELED and the same slide-out animation used after a successful
     * register.
     */
    public void onBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);

    }

    /**
     * Callback from LocalAccountLogin, where a result of 0 means success. Progress and busy are
     * reset before any branch runs.
     */
    @Override
    public void onResult(int result) {
        showProgress(false);
        busy = false;

        if (result == 0) {
            // Coming from a comment, a successful login only reports RESULT_OK and closes. Any
            // other source first cancels every dispatcher task and wipes cached files and
            // in-memory session data before closing.
            if (fromSource.equals("comment")) {
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
            } else {
                TaskDispatcher.getInstance().cancelAll();
                SessionManager sessionManager = SessionManager.getInstance();
                // Deletes the cache subfolder named after the session account's user id, and the
                // bestNewsList file if it exists.
                FileStorageUtil.clearSubDir(String.valueOf(sessionManager.account.userId));
                String filePath = FileStorageUtil.getFilesDirPath() + "/bestNewsList";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                // clear cached session data

                if (null != sessionManager.bestNews) {
                    sessionManager.bestNews.clear();
                }
                sessionManager.newsListCache = null;
                if (null != sessionManager.userDataItems) {
                    sessionManager.userDataItems.clear();
                }
                if (null != sessionManager.localDocs) {
                    sessionManager.localDocs.clear();
                }
                if (null != sessionManager.remoteDocs) {
                    sessionManager.remoteDocs.clear();
                }
                if (null != sessionManager.pendingItems) {
                    sessionManager.pendingItems.clear();
                }
                if (null != sessionManager.historyDocs) {
                    sessionManager.historyDocs.clear();
                }

                if (null != sessionManager.newsListCache) {
                    sessionManager.newsListCache.clear();
                }
                if (null != sessionManager.bestNews) {
                    sessionManager.bestNews.clear();
                }
                if (null != sessionManager.extras) {
                    sessionManager.extras.clear();
                }
                if (null != sessionManager.rotatingItems) {
                    sessionManager.rotatingItems.clear();
                }
                if (null != sessionManager.hotNews) {
                    sessionManager.hotNews.clear();
                }

                sessionManager.userProfile = null;

                NewsCache.clear();
                ChatMessageStore.clear();

                sessionManager.hasNewPush = false;
                sessionManager.pushNewCount = 0;
                sessionManager.lastPushNews = null;

                // Marks the session as loaded and records "login_finished" in preferences before
                // returning RESULT_OK.
                HipuApplication.getInstance().initFlag = true;
                sessionManager.loaded = true;
                PreferenceUtils.putBoolean("login_finished", true);


                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (loginTask.getErrorCode() == 30 || loginTask.getErrorCode() == 31) {
            passwordErrorView.setText(R.string.error_incorrect_password);
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordEdit.setTextColor(getResources().getColor(
                    R.color.particle_error));
            passwordEdit.setBackgroundResource(R.drawable.sign_in_edit_error);
            passwordEdit.requestFocus();
        }  else {
            ToastUtil.showToast(R.string.operation_fail, false);

        }
    }
}
