// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a verified account (the Digits session).
package unnamed;

public class AccountVerification {
    public static final String DEFAULT_PHONE_NUMBER = "";

    public final long id;
    public final String phoneNumber;

    AccountVerification(long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber == null ? DEFAULT_PHONE_NUMBER : phoneNumber;
    }

    static AccountVerification create(VerifyAccountResponse response, String phoneNumber) {
        return new AccountVerification(response.userId, phoneNumber);
    }

    static AccountVerification create(AccountResponse response) {
        return new AccountVerification(response.userId, response.phoneNumber);
    }
}
