// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: one usage event (component, element, action).
package unnamed;

public class ScribeEvent {
    public final String component;
    public final String element;
    public final String action;
    public final long timestamp;

    ScribeEvent(String component, String element, String action) {
        this.component = component;
        this.element = element;
        this.action = action;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return component + ":" + element + ":" + action;
    }

    public static class Builder {
        public String component;
        public String element;
        public String action;

        public ScribeEvent build() {
            return new ScribeEvent(component, element, action);
        }
    }
}
