/*
 * Sends scribe events for the pin component through the given ScribeClient, one method per action:
 * impression, failure, click, success and error. Each method fills the shared event builder from
 * ScribeElement with component, element and action, builds the event and logs it. Only clicks set
 * an element, using the item's toString() rather than its elementName as the auth logger does. A
 * null client is rejected at construction.
 */
package unnamed;

public final class PinScribeLogger implements ScribeLogger {
    private final ScribeClient scribeClient;

    public PinScribeLogger(ScribeClient scribeClient) {
        if (scribeClient == null) {
            throw new NullPointerException("scribeClient must not be null");
        }
        this.scribeClient = scribeClient;
    }


    @Override
    public void logImpression() {
        // The shared builder keeps earlier values, so every field is set before each build.
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "pin";
        builder.element = "";
        builder.action = "impression";
        ScribeEvent impressionEvent = builder.build();
        scribeClient.log(impressionEvent);
    }

    @Override
    public void logFailure() {
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "pin";
        builder.element = "";
        builder.action = "failure";
        ScribeEvent failEvent = builder.build();
        scribeClient.log(failEvent);
    }

    @Override
    public void logClick(ScribeElement.ScribeItem item) {
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "pin";
        // Uses the item's string form as the element name.
        builder.element = item.toString();
        builder.action = "click";
        ScribeEvent clickEvent = builder.build();
        scribeClient.log(clickEvent);
    }

    @Override
    public void logSuccess() {
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "pin";
        builder.element = "";
        builder.action = "success";
        ScribeEvent successEvent = builder.build();
        scribeClient.log(successEvent);
    }

    @Override
    public void logError() {
        ScribeEvent.Builder builder = ScribeElement.eventBuilder;
        builder.component = "pin";
        builder.element = "";
        builder.action = "error";
        ScribeEvent errorEvent = builder.build();
        scribeClient.log(errorEvent);
    }
}
