// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the activity that hosts the phone number screen
// (PhoneNumberController) with the "auth" usage logger, the number prefilled from the SIM. The
// caller starts it for a result, which the PIN code screen that follows answers.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.CountryListSpinner;
import com.digits.sdk.android.StateButton;
import com.jalrelia.yidian.R;

public class PhoneNumberActivity extends Activity implements CountryCodeListener {
    private PhoneNumberController controller;
    private TextView termsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dgts__activity_phone_number);
        EditText phoneEdit = (EditText) findViewById(R.id.dgts__phoneNumberEditText);
        CountryListSpinner countrySpinner = (CountryListSpinner) findViewById(R.id.dgts__countryCode);
        StateButton sendButton = (StateButton) findViewById(R.id.dgts__sendCodeButton);
        termsText = (TextView) findViewById(R.id.dgts__termsText);
        ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
        if (receiver == null) {
            receiver = new ResultReceiver(null);
        }
        controller = new PhoneNumberController(receiver, sendButton, phoneEdit, countrySpinner, this,
                new AuthScribeLogger(DigitsComponent.getInstance().scribeClient),
                getIntent().getBooleanExtra("email_enabled", false));
        phoneEdit.addTextChangedListener(controller);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.executeRequest(PhoneNumberActivity.this);
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.handleSecondaryAction(PhoneNumberActivity.this);
            }
        });
        onCountrySelected(R.string.dgts__terms_text);

        // The kit's default country, with the SIM's own number when the device knows it.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simNumber = null;
        try {
            simNumber = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
        }
        controller.onPrefillLoaded(new CountryPrefill(1, "US", PhoneNumberHelper.normalizePhoneNumber(simNumber)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    public void onCountrySelected(int termsHint) {
        termsText.setText(termsHint);
    }
}
