/*
 * Builds the pin code screen: finds the confirmation input, button and terms text, then creates a
 * PinCodeController from the extras that the phone number screen sent. Each view is bound to that
 * controller and the keyboard opens on the input. On resume it logs an impression and forwards the
 * resume to the controller, which init must have created first.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.StateButton;
import com.jalrelia.yidian.R;

/**
 * Sets up the pin code screen and its controller.
 */
public final class PinCodeFragment extends ActivityDelegate {

    EditText confirmationInput;
    StateButton createAccountButton;
    TextView termsText;
    /**
     * Null until init runs, so onResume depends on init having been called.
     */
    PinCodePresenter presenter;
    private final ScribeLogger scribeLogger;

    public PinCodeFragment(ScribeLogger scribeLogger) {
        this.scribeLogger = scribeLogger;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dgts__activity_pin_code;
    }

    @Override
    public void init(Activity activity, Bundle savedInstanceState) {
        confirmationInput = (EditText) activity.findViewById(R.id.dgts__confirmationEditText);
        createAccountButton = (StateButton) activity.findViewById(R.id.dgts__createAccount);
        termsText = (TextView) activity.findViewById(R.id.dgts__termsTextCreateAccount);
        presenter =
                new PinCodeController((ResultReceiver) savedInstanceState.getParcelable("receiver"),
                        createAccountButton, confirmationInput,
                        savedInstanceState.getString("request_id"),
                        savedInstanceState.getLong("user_id"),
                        savedInstanceState.getString("phone_number"),
                        scribeLogger, savedInstanceState.getBoolean("email_enabled"));
        bindView(activity, presenter, confirmationInput);
        bindView(activity, presenter, createAccountButton);
        bindView(activity, presenter, termsText);
        KeyboardUtils.showKeyboard(activity, confirmationInput);
    }

    @Override
    public boolean isBundleValid(Bundle savedInstanceState) {
        // Four keys are required; email_enabled is optional because getBoolean falls back to
        // false.
        return BundleValidator.hasKeys(savedInstanceState, "receiver", "phone_number",
                "request_id", "user_id");
    }

    @Override
    public void onResume() {
        scribeLogger.logImpression();
        presenter.onResume();
    }
}
