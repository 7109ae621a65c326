// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a verification-service callback bound to the
// screen's controller, which handles the failures.
package unnamed;

import android.content.Context;

public abstract class ResultCallback<T> {
    private final Context context;
    private final BaseVerificationController controller;

    ResultCallback(Context context, BaseVerificationController controller) {
        this.context = context;
        this.controller = controller;
    }

    public abstract void success(ApiResult<T> result);

    public void failure(VerificationRequest request) {
        controller.handleError(context, request);
    }
}
