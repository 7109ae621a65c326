/*
 * Drives the phone number screen by joining the country code from the spinner with the typed
 * digits and asking the API to send a code by SMS or voice call. On success it waits briefly, then
 * opens the pin code screen with a bundle that carries the number, receiver, request id, user id,
 * auth config and email flag. A call-me error switches the screen into call mode, and a call
 * request then opens the call confirmation screen. Three flags are shared by the callbacks:
 * voiceEnabled and callRequested together choose the verification type, and emailEnabled can only
 * be narrowed by server config. Country prefill data arrives through onPrefillLoaded.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.AuthConfig;
import com.digits.sdk.android.CountryListSpinner;
import com.digits.sdk.android.StateButton;
import com.jalrelia.yidian.R;

import java.util.Locale;

/**
 * Controller for the phone number screen: requests a verification code or a call for the entered
 * number and starts the next activity.
 */
final class PhoneNumberController extends BaseVerificationController
        implements CountryPrefillSource.VerificationListener {

    /**
     * Its tag holds the selected numeric country code, which is read when the request is
     * submitted.
     */
    final CountryListSpinner countrySpinner;
    /**
     * Full number with "+" and country code; set on submit, replaced by the server's number when a
     * response supplies one, and reused by call requests and bundles.
     */
    String phoneNumber;
    /**
     * Server-granted permission for voice calls; copied from each response's auth config and from
     * call-me events.
     */
    boolean voiceEnabled;
    /**
     * Set when call mode is shown and cleared when the user edits the number; a voice call is used
     * only if this and voiceEnabled are both true.
     */
    boolean callRequested;
    boolean emailEnabled;
    private final CountryCodeListener codeListener;

    /**
     * Initializes phone number entry controller.
     *
     * @param resultReceiver receiver parcelable
     * @param submitButton submit button
     * @param phoneEditText phone number input box
     * @param countrySpinner spinner to select country code
     * @param codeListener receives the terms text to show
     * @param scribeLogger logger
     */
    PhoneNumberController(ResultReceiver resultReceiver,
            StateButton submitButton,
            EditText phoneEditText,
            CountryListSpinner countrySpinner,
            CountryCodeListener codeListener,
            ScribeLogger scribeLogger,
            boolean emailEnabled) {

        // Takes the shared phone number store, settings and callback factory from the
        // DigitsComponent singleton.
        this(resultReceiver, submitButton, phoneEditText, countrySpinner,
                DigitsComponent.getInstance().getPhoneNumberStore(),
                new ErrorMessageMap(submitButton.getContext().getResources()),
                DigitsComponent.getInstance().getSettings(),
                DigitsComponent.getCallbackFactory(),
                codeListener,
                scribeLogger, emailEnabled);
    }

    private PhoneNumberController(ResultReceiver resultReceiver, StateButton submitButton, EditText phoneEditText, CountryListSpinner countrySpinner,
            PhoneNumberStore phoneNumberStore, VerificationApi apiClient, DigitsSettings settings,
            ResultCallbackFactory<AccountVerification> callbackFactory,
            CountryCodeListener codeListener,
            ScribeLogger scribeLogger, boolean emailEnabled) {

        super(resultReceiver, submitButton, phoneEditText, phoneNumberStore, apiClient, settings,
                callbackFactory, scribeLogger);

        this.countrySpinner = countrySpinner;
        this.codeListener = codeListener;
        // Starts in SMS mode until a server response or call-me event enables voice.
        this.voiceEnabled = false;
        this.callRequested = false;
        this.emailEnabled = emailEnabled;
    }

    /**
     * Prefills the editText for phoneNumber if it is available.
     *
     * @param prefill a {@link CountryPrefill} instance
     */
    public void applyPhoneNumber(CountryPrefill prefill) {
        if (CountryPrefill.hasPhoneNumber(prefill)) {
            inputField.setText(prefill.phoneNumber);
            // Places the caret after the prefilled digits so typing continues at the end.
            inputField.setSelection(prefill.phoneNumber.length());
        }
    }

    /**
     * Changes the country code if it is available.
     *
     * @param prefill a {@link CountryPrefill} instance
     */
    public void applyCountry(CountryPrefill prefill) {
        if (CountryPrefill.hasCountry(prefill)) {
            // An empty language with the ISO country gives a country-only locale, so for "US"
            // getDisplayName returns the country name in the default locale, such as "United
            // States".
            final String countryName = new Locale("", prefill.countryIso).getDisplayName();
            countrySpinner.setSelectedForCountry(countryName, prefill.countryCode);
        }
    }

    /**
     * Builds the phone number from the selected country code and the input, and requests a
     * verification code. On success, starts the pin code activity.
     *
     * @param context context used to start pin activity
     */
    @Override
    public void executeRequest(Context context) {
        // attemptCount comes from the base controller; any earlier attempt makes this click a
        // retry in the logs.
        final boolean isRetry = this.attemptCount > 0;
        if (isRetry) {
            scribeLogger.logClick(ScribeElement.ScribeItem.RETRY);
        } else {
            scribeLogger.logClick(ScribeElement.ScribeItem.SUBMIT);
        }

        // When the input fails validation, only the click is logged and no request is sent.
        if (isInputValid(inputField.getText())) {
            submitButton.showProgress();
            KeyboardUtils.hideKeyboard(context, inputField);
            // The tag must be an Integer; unboxing a null tag throws a NullPointerException.
            final int countryCode = (int) countrySpinner.getTag();
            final String digits = inputField.getText().toString();
            // Example: country code 1 and typed "5551234567" give "+15551234567"; the digits are
            // appended exactly as typed.
            phoneNumber = "+" + String.valueOf(countryCode) + digits;
            apiClient.sendCode(phoneNumber, getVerificationType(),
                    new ResultCallback<SendCodeResult>(context, this) {
                        @Override
                        public void success(final ApiResult<SendCodeResult> apiResult) {
                            submitButton.showFinish();
                            final AuthConfig authConfig = apiResult.result.authConfig;
                            if (authConfig != null) {
                                voiceEnabled = authConfig.isVoiceEnabled;
                                // The server can only turn email off: local true with server false
                                // gives false, and local false stays false whatever the server
                                // says.
                                emailEnabled = authConfig.isEmailEnabled && emailEnabled;
                            }

                            // Short delay before moving on to the pin code screen.
                            inputField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final SendCodeResult sendCodeResult = apiResult.result;
                                    // Keep the entered number when the response has none.
                                    phoneNumber = sendCodeResult.phoneNumber == null ? phoneNumber
                                            : sendCodeResult.phoneNumber;
                                    final SendCodeResult result = (SendCodeResult) apiResult.result;
                                    scribeLogger.logSuccess();

                                    // Keys must match those read by PinCodeFragment: receiver,
                                    // phone_number, request_id, user_id and email_enabled.
                                    final Intent intent = new Intent(context, flowRouter.getPinCodeActivity());
                                    final Bundle intentBundle = buildBundle();
                                    intentBundle.putString("request_id", result.requestId);
                                    intentBundle.putLong("user_id", result.userId);
                                    intentBundle.putParcelable("auth_config", result.authConfig);
                                    intentBundle.putBoolean("email_enabled", emailEnabled);
                                    intent.putExtras(intentBundle);
                                    startNextActivity((Activity) context, intent);
                                }
                            }, 1500);
                        }
                    });
        }
    }

    private VerificationType getVerificationType() {
        // Example: callRequested true but voiceEnabled false still yields sms.
        return callRequested && voiceEnabled ? VerificationType.voicecall
                : VerificationType.sms;
    }

    @Override
    public void handleError(Context context, VerificationRequest request) {
        if (request instanceof CallMeRequest) {
            // Reuses phoneNumber from an earlier submit, so a call can only target a number that
            // was already sent.
            apiClient.requestCall(phoneNumber, getVerificationType(),
                    new ResultCallback<VerifyResult>(context, this) {
                        @Override
                        public void success(ApiResult<VerifyResult> apiResult) {
                            final VerifyResult verifyResult = apiResult.result;
                            final AuthConfig authConfig = verifyResult.authConfig;
                            if (authConfig != null) {
                                voiceEnabled = authConfig.isVoiceEnabled;
                                emailEnabled = authConfig.isEmailEnabled && emailEnabled;
                            }

                            phoneNumber = verifyResult.phoneNumber == null ? phoneNumber
                                    : verifyResult.phoneNumber;
                            submitButton.showFinish();
                            scribeLogger.logSuccess();
                            // The call confirmation bundle holds no request id or user id, only
                            // the base keys, auth config and email flag.
                            final Intent intent = new Intent(context, flowRouter.getCallConfirmationActivity());
                            final Bundle intentBundle = buildBundle();
                            intentBundle.putParcelable("auth_config", verifyResult.authConfig);
                            intentBundle.putBoolean("email_enabled", emailEnabled);
                            intent.putExtras(intentBundle);
                            startNextActivity((Activity) context, intent);
                        }
                    });
        } else {
            if (request instanceof CallMeEvent) {
                // The event must carry an auth config; its voice flag decides whether
                // showCallMeState changes the button and terms text.
                voiceEnabled = (request.authConfig).isVoiceEnabled;
                showCallMeState();
            }
            // Base handling runs after the call-mode state is updated, for every error except a
            // call request.
            super.handleError(context, request);
        }
    }

    @Override
    Uri getTosUri() {
        return LegalLinks.termsUri;
    }

    /**
     * Base keys shared by both next screens; callers add their own keys to this fresh bundle.
     */
    Bundle buildBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        bundle.putParcelable("receiver", resultReceiver);
        return bundle;
    }

    /**
     * Prepares the interface for showing user how to use call me.
     */
    public void showCallMeState() {
        // The flag is set even when voice is off, so a later response that enables voice makes the
        // next request a voice call.
        callRequested = true;
        if (voiceEnabled) {
            submitButton.setStatesText(R.string.dgts__call_me, R.string.dgts__calling, R.string.dgts__calling);
            codeListener.onCountrySelected(R.string.dgts__terms_text_call_me);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Editing the number while in call mode drops back to SMS, restoring the continue labels
        // and the default terms text; in SMS mode this does nothing extra.
        if (VerificationType.voicecall.equals(getVerificationType())) {
            callRequested = false;
            submitButton.setStatesText(R.string.dgts__continue, R.string.dgts__sending, R.string.dgts__done);
            submitButton.showStart();
            codeListener.onCountrySelected(R.string.dgts__terms_text);
        }
    }

    @Override
    public void onPrefillLoaded(CountryPrefill prefill) {
        // The phone number is applied first, then the country; each step is skipped when the
        // prefill lacks that part.
        applyPhoneNumber(prefill);
        applyCountry(prefill);
    }
}
