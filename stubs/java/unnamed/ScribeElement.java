// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the shared event builder and the clickable
// elements of the sign-in screens.
package unnamed;

public final class ScribeElement {
    public static final ScribeEvent.Builder eventBuilder = new ScribeEvent.Builder();

    private ScribeElement() {
    }

    public enum ScribeItem {
        RETRY("retry"),
        SUBMIT("submit");

        public final String elementName;

        ScribeItem(String elementName) {
            this.elementName = elementName;
        }
    }
}
