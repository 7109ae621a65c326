package unnamed;

import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * A helper class for phone numbers.
 */
final class PhoneNumberHelper {

    final TelephonyManager telephonyManager;
    final boolean enabled;

    PhoneNumberHelper(TelephonyManager telephonyManager, boolean enabled) {
        this.telephonyManager = telephonyManager;
        this.enabled = enabled;
    }

    /**
     * Normalizes phone number.
     *
     * @param number a phone number
     * @return a normalized phone number
     */
    static String normalizePhoneNumber(String number) {
        // Keeps digits and a leading '+' and drops everything else; null or empty input gives "".
        // Any ASCII letter triggers keypad conversion and a restart, e.g. "+1 (800) FLOWERS" gives
        // "+18003569377".
        String workingNumber = number;
        outer:
        while (!TextUtils.isEmpty(workingNumber)) {
            final StringBuilder normalizedNumber = new StringBuilder();
            final int numberLength = workingNumber.length();
            // copy the '+' sign if present
            for (int i = 0; i < numberLength; i++) {
                final char c = workingNumber.charAt(i);
                final int currentDigit = Character.digit(c, 10);
                if (currentDigit != -1) {
                    // Character.digit also accepts non-ASCII digits, which are appended as ASCII
                    // values.
                    normalizedNumber.append(currentDigit);
                } else if (i == 0 && c == '+') {
                    normalizedNumber.append(c);
                } else if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                    // convert keypad letters and start over
                    workingNumber = PhoneNumberUtils.convertKeypadLettersToDigits(workingNumber);
                    continue outer;
                }
            }
            return normalizedNumber.toString();
        }
        return "";
    }

    /**
     * Checks whether a string could be a country code.
     *
     * @param str a string
     * @return true if string could be a country code. false otherwise.
     */
    static boolean isCountryCode(String str) {
        // Only the length is checked, so both "US" and "12" pass.
        return str != null && str.length() == 2;
    }
}
