// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it.
package unnamed;

import android.os.Bundle;

final class BundleValidator {
    private BundleValidator() {
    }

    static boolean hasKeys(Bundle bundle, String... keys) {
        if (bundle == null) {
            return false;
        }
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
}
