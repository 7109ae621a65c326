// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the events a sign-in screen logs.
package unnamed;

public interface ScribeLogger {
    void logImpression();

    void logFailure();

    void logClick(ScribeElement.ScribeItem item);

    void logSuccess();

    void logError();
}
