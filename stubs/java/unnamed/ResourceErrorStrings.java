// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the verification calls with their error codes
// mapped to string resources (unmapped codes get a general "try again").
package unnamed;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.jalrelia.yidian.R;

class ResourceErrorStrings extends VerificationApi {
    final SparseIntArray messages = new SparseIntArray();
    private final Resources resources;

    ResourceErrorStrings(Resources resources) {
        this.resources = resources;
    }

    @Override
    String getMessage(int errorCode) {
        return resources.getString(messages.get(errorCode, R.string.dgts__try_again));
    }
}
