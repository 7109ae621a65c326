// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the screens of the sign-in flow.
package unnamed;

import android.app.Activity;

public class DigitsSettings {
    Class<? extends Activity> getPinCodeActivity() {
        return PinCodeActivity.class;
    }

    Class<? extends Activity> getCallConfirmationActivity() {
        return PinCodeActivity.class;
    }
}
