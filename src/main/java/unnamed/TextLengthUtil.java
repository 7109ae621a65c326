/*
 * Measures and truncates text by a weight in which characters above 0xff count as two and all
 * others as one.
 */
package unnamed;

import android.text.TextUtils;

public final class TextLengthUtil {
    /**
     * Null or empty text gives 0; for example, "ab中" gives 1 + 1 + 2 = 4.
     */
    public static int getTextLength(String text) {
        int nLength = 0;
        // characters up to 0xff count 1, others 2
        if (!TextUtils.isEmpty(text)) {
            char[] charArray = text.toCharArray();
            for (char c : charArray) {
                if (c > 0xff) {
                    nLength += 2;
                } else {
                    nLength += 1;
                }
            }
        }
        return nLength;
    }

    /**
     * Keeps characters while the weighted total stays at or below 20, and appends "..." when any
     * are dropped; text must be non-null. Example: eleven characters above 0xff reach 22 on the
     * eleventh, so ten are kept plus "...". The 21-slot buffer suffices because each kept
     * character adds at least 1.
     */
    public static String truncateText(String text) {
        int nLength = 0;
        char[] charArray = text.toCharArray();
        char[] charResult = new char[21];
        int i = 0;
        for (; i < charArray.length; i++) {
            char c = charArray[i];
            if (c > 0xff) {
                nLength += 2;
            } else {
                nLength += 1;
            }
            if (nLength > 20) {
                break;
            }
            charResult[i] = c;
        }
        String strResult = new String(charResult, 0, i);
        if (i < charArray.length) {
            strResult += "...";
        }
        return strResult;
    }
}
