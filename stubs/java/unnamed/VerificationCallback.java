// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it.
package unnamed;

public interface VerificationCallback {
    void onSuccess(AccountVerification accountVerification, String phoneNumber);

    void onFailure(VerificationRequest request);
}
