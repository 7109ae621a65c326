// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it. Only its listener type is used.
package unnamed;

public final class CountryPrefillSource {
    private CountryPrefillSource() {
    }

    public interface VerificationListener {
        void onPrefillLoaded(CountryPrefill prefill);
    }
}
