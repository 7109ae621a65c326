/*
 * Forwards verification results to a listener held through a weak reference, logging success or
 * failure before each call. If the listener has been garbage-collected, the event is dropped and
 * nothing is logged. The public constructor builds its logger from the DigitsComponent scribe
 * client.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakCallbackForwarder implements VerificationCallback {
    /**
     * A weak reference does not keep the listener alive, so a destroyed screen can be collected
     * while a request is pending.
     */
    private final WeakReference<VerificationCallback> listenerRef;
    private final ScribeLogger scribeLogger;

    public WeakCallbackForwarder(VerificationCallback listener) {
        this(listener, new ScribeLoggerImpl(DigitsComponent.getInstance().scribeClient));
    }

    private WeakCallbackForwarder(VerificationCallback listener, ScribeLogger scribeLogger) {
        this.listenerRef = new WeakReference<>(listener);
        this.scribeLogger = scribeLogger;
    }

    @Override
    public void onSuccess(AccountVerification accountVerification, String phoneNumber) {
        VerificationCallback verificationCallback = listenerRef.get();
        if (verificationCallback != null) {
            // Logging runs only when a listener still exists, and before it is called.
            scribeLogger.logSuccess();
            verificationCallback.onSuccess(accountVerification, phoneNumber);
        }
    }

    @Override
    public void onFailure(VerificationRequest request) {
        VerificationCallback verificationCallback = listenerRef.get();
        if (verificationCallback != null) {
            scribeLogger.logFailure();
            verificationCallback.onFailure(request);
        }
    }
}
