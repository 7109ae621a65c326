/*
 * Builds a VerificationRequest with a message, or a message with attempt count and auth config.
 */
package unnamed;

import com.digits.sdk.android.AuthConfig;

public final class VerificationResult extends VerificationRequest {

    public VerificationResult(String msg) {
        super(msg);
    }

    public VerificationResult(String msg, int attemptCount, AuthConfig config) {
        super(msg, attemptCount, config);
    }
}
