// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: what a sign-in screen's views drive.
package unnamed;

import android.content.Context;
import android.text.TextWatcher;

public interface PinCodePresenter extends TextWatcher {
    void executeRequest(Context context);

    void handleSecondaryAction(Context context);

    void onResume();
}
