// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: what the phone number and PIN code screens'
// controllers share (input check, errors, moving to the next screen, finishing the flow).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.digits.sdk.android.StateButton;

abstract class BaseVerificationController implements PinCodePresenter {
    final ResultReceiver resultReceiver;
    final StateButton submitButton;
    final EditText inputField;
    final PhoneNumberStore accountStore;
    final VerificationApi apiClient;
    final DigitsSettings flowRouter;
    final ResultCallbackFactory<AccountVerification> callbackFactory;
    final ScribeLogger scribeLogger;
    int attemptCount;

    BaseVerificationController(ResultReceiver resultReceiver, StateButton submitButton, EditText inputField,
            PhoneNumberStore phoneNumberStore, VerificationApi apiClient, DigitsSettings settings,
            ResultCallbackFactory<AccountVerification> callbackFactory, ScribeLogger scribeLogger) {
        this.resultReceiver = resultReceiver;
        this.submitButton = submitButton;
        this.inputField = inputField;
        this.accountStore = phoneNumberStore;
        this.apiClient = apiClient;
        this.flowRouter = settings;
        this.callbackFactory = callbackFactory;
        this.scribeLogger = scribeLogger;
    }

    abstract Uri getTosUri();

    boolean isInputValid(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    @Override
    public void handleSecondaryAction(Context context) {
        Uri tosUri = getTosUri();
        if (tosUri != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, tosUri));
        }
    }

    public void handleError(Context context, VerificationRequest request) {
        attemptCount++;
        scribeLogger.logError();
        inputField.setError(request.getMessage());
        submitButton.showError();
    }

    void startNextActivity(Activity activity, Intent intent) {
        // The next screen answers whoever started this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
    }

    void completeVerification(Context context, AccountVerification accountVerification, String phoneNumber) {
        accountStore.save(accountVerification);
        finishVerification(context, phoneNumber);
    }

    void continueWithEmail(Context context, String phoneNumber) {
        // The kit's e-mail screen is not part of the app: the flow ends with the stored account.
        finishVerification(context, phoneNumber);
    }

    private void finishVerification(Context context, String phoneNumber) {
        submitButton.showFinish();
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        resultReceiver.send(Activity.RESULT_OK, bundle);
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onResume() {
        submitButton.showStart();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inputField.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
