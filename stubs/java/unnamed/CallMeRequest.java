// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a failure that asks for a voice call instead.
package unnamed;

import com.digits.sdk.android.AuthConfig;

public class CallMeRequest extends VerificationRequest {
    public CallMeRequest(String msg, int errorCode, AuthConfig config) {
        super(msg, errorCode, config);
    }
}
