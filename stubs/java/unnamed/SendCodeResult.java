// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the answer to a send-code request.
package unnamed;

import com.digits.sdk.android.AuthConfig;

public class SendCodeResult {
    public AuthConfig authConfig;
    public String phoneNumber;
    public String requestId;
    public long userId;
}
