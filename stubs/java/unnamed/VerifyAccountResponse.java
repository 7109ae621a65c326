// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the answer to a verified code.
package unnamed;

public class VerifyAccountResponse {
    public long userId;
    public String phoneNumber;
}
