/*
 * Picks a palette color from the key's absolute value modulo the palette size; key -10 gives 10 %
 * 8 = 2, the third entry.
 */
package unnamed;

public final class AvatarColors {
    private static final int[] palette = {
            -8428440, -8422561, -9478797,
            -10981523, -10328716, -10980995,
            -9603741, -8425640
    };

    public static int colorFor(final int key) {
        return palette[Math.abs(key) % palette.length];
    }
}
