/*
 * Holds two public static version numbers, 2 and 3, and a helper that puts one pair into a new
 * local map.
 */
package unnamed;

import java.util.HashMap;

public final class LogConstants {
    public static int VERSION_A = 2;
    public static int VERSION_B = 3;

    public static void putLog(String key, String value) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(key, value);
    }
}
