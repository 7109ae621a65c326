// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a failure after which a voice call is offered.
package unnamed;

import com.digits.sdk.android.AuthConfig;

public class CallMeEvent extends VerificationRequest {
    public CallMeEvent(String msg, int errorCode, AuthConfig config) {
        super(msg, errorCode, config);
    }
}
