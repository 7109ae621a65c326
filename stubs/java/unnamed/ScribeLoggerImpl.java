// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: logs the sign-in callback's events under the
// "callback" component.
package unnamed;

public final class ScribeLoggerImpl implements ScribeLogger {
    private final ScribeClient scribeClient;

    public ScribeLoggerImpl(ScribeClient scribeClient) {
        this.scribeClient = scribeClient;
    }

    private void log(String element, String action) {
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "callback";
        builder.element = element;
        builder.action = action;
        scribeClient.log(builder.build());
    }

    @Override
    public void logImpression() {
        log("", "impression");
    }

    @Override
    public void logFailure() {
        log("", "failure");
    }

    @Override
    public void logClick(ScribeElement.ScribeItem item) {
        log(item.elementName, "click");
    }

    @Override
    public void logSuccess() {
        log("", "success");
    }

    @Override
    public void logError() {
        log("", "error");
    }
}
