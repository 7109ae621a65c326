// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a failed verification request, with the
// service's error code and sign-in options.
package unnamed;

import com.digits.sdk.android.AuthConfig;

public class VerificationRequest extends Exception {
    public final int errorCode;
    public final AuthConfig authConfig;

    public VerificationRequest(String msg) {
        this(msg, -1, null);
    }

    public VerificationRequest(String msg, int errorCode, AuthConfig config) {
        super(msg);
        this.errorCode = errorCode;
        this.authConfig = config;
    }
}
