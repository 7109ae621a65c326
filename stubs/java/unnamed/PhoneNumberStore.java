// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: keeps the verified account of this process.
package unnamed;

public class PhoneNumberStore {
    private AccountVerification account;

    synchronized void save(AccountVerification account) {
        this.account = account;
    }
}
