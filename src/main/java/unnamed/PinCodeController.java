/*
 * Verifies the typed confirmation code for the screen after the phone number step, using the
 * request id and user id returned when the code was sent. A valid code gives an
 * AccountVerification; when email is off it completes the flow at once. When email is on, a
 * DigitsApiClient built from that verification fetches the account; if the account has the default
 * phone number and the same id, it is saved and the flow continues to email, otherwise the flow
 * completes with the fetched account.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.DigitsApiClient;
import com.digits.sdk.android.StateButton;

/**
 * Extends the base controller, which supplies the input field, button, logger, API client and the
 * completion helpers.
 */
final class PinCodeController extends BaseVerificationController {

    /**
     * The request id returned when the code was sent.
     */
    private final String requestId;

    /**
     * The user id returned when the code was sent.
     */
    private final long userId;

    /**
     * The phone number being verified.
     */
    final String phoneNumber;

    /**
     * Whether email is enabled.
     */
    final Boolean emailEnabled;


    PinCodeController(ResultReceiver resultReceiver, StateButton submitButton,
            EditText confirmationEditText, String requestId, long userId, String phoneNumber,
            ScribeLogger scribeLogger, Boolean emailEnabled) {

        // Takes the shared callback factory, phone number store and settings from the
        // DigitsComponent singleton.
        this(resultReceiver, submitButton, confirmationEditText,
                DigitsComponent.getCallbackFactory(),
                DigitsComponent.getInstance().getPhoneNumberStore(),
                requestId,
                userId,
                phoneNumber,
                new ResourceErrorStrings(submitButton.getContext().getResources()),
                DigitsComponent.getInstance().getSettings(), scribeLogger, emailEnabled);
    }

    private PinCodeController(ResultReceiver resultReceiver, StateButton submitButton,
            EditText confirmationEditText, ResultCallbackFactory<AccountVerification> callbackFactory,
            PhoneNumberStore phoneNumberStore, String requestId, long userId, String phoneNumber,
            VerificationApi apiClient, DigitsSettings settings, ScribeLogger scribeLogger, Boolean emailEnabled) {
        super(resultReceiver, submitButton, confirmationEditText, phoneNumberStore, apiClient,
                settings, callbackFactory, scribeLogger);
        this.requestId = requestId;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.emailEnabled = emailEnabled;
    }

    @Override
    Uri getTosUri() {
        // No terms link is shown on this screen.
        return null;
    }

    @Override
    public void executeRequest(Context context) {
        // Every click is logged as a submit; unlike the phone screen there is no retry
        // distinction.
        scribeLogger.logClick(ScribeElement.ScribeItem.SUBMIT);
        // Invalid input sends nothing; only the click is logged.
        if (isInputValid(inputField.getText())) {
            submitButton.showProgress();
            KeyboardUtils.hideKeyboard(context, inputField);
            String confirmationCode = inputField.getText().toString();
            apiClient.verifyCode(requestId, userId, confirmationCode,
                    new ResultCallback<VerifyAccountResponse>(context, this) {
                        @Override
                        public void success(ApiResult<VerifyAccountResponse> result) {

                            scribeLogger.logSuccess();
                            // Pairs the server response with the number from the previous screen.
                            AccountVerification verification = AccountVerification.create(result.result, phoneNumber);
                            if (emailEnabled) {
                                // The second client is authorized by the fresh verification, so
                                // the account lookup runs as the newly verified user.
                                DigitsApiClient apiClient = new DigitsApiClient(verification);
                                apiClient.getAccountService().verifyAccount(new ResultCallback<AccountResponse>(context, PinCodeController.this) {
                                    @Override
                                    public void success(ApiResult<AccountResponse> apiResult) {
                                        final AccountResponse accountResponse = apiResult.result;
                                        AccountVerification accountVerification = AccountVerification.create(accountResponse);
                                        // The email path runs only for an account with the default
                                        // phone number whose id matches the one just verified.
                                        if (emailEnabled && accountVerification.phoneNumber.equals(AccountVerification.DEFAULT_PHONE_NUMBER)
                                                && accountVerification.id == verification.id) {
                                            // store the verified account
                                            accountStore.save(accountVerification);

                                            // The account is stored before the email step starts,
                                            // so that step can read it.
                                            continueWithEmail(context, phoneNumber);
                                        } else {
                                            // Here the fetched account, not the first
                                            // verification, is passed on.
                                            completeVerification(context, accountVerification, phoneNumber);
                                        }
                                    }
                                });
                            } else {
                                completeVerification(context, verification, phoneNumber);
                            }
                        }
                    });
        }
    }

    @Override
    public void handleSecondaryAction(Context context) {
        // Nothing to do on this screen.
    }
}
