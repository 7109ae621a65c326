// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: a country and phone number to prefill.
package unnamed;

import android.text.TextUtils;

public class CountryPrefill {
    public final int countryCode;
    public final String countryIso;
    public final String phoneNumber;

    public CountryPrefill(int countryCode, String countryIso, String phoneNumber) {
        this.countryCode = countryCode;
        this.countryIso = countryIso;
        this.phoneNumber = phoneNumber;
    }

    static boolean hasCountry(CountryPrefill prefill) {
        return prefill != null && !TextUtils.isEmpty(prefill.countryIso) && prefill.countryCode > 0;
    }

    static boolean hasPhoneNumber(CountryPrefill prefill) {
        return prefill != null && !TextUtils.isEmpty(prefill.phoneNumber);
    }
}
