// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the terms shown on the phone number screen,
// here the app's own terms page.
package unnamed;

import android.net.Uri;

final class LegalLinks {
    static final Uri termsUri = Uri.parse("file:///android_asset/agreement.html");

    private LegalLinks() {
    }
}
