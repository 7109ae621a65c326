package unnamed;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import com.jalrelia.yidian.R;

import java.lang.reflect.Field;

public final class ThemeColors {

    /**
     * Returns null unless the attribute resolves, following references, to a color int.
     */
    public static TypedValue resolveColorAttribute(Resources.Theme theme, int resourceIdentifier) {
        final TypedValue colorValue = new TypedValue();
        theme.resolveAttribute(resourceIdentifier, colorValue, true);

        if (colorValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && colorValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return colorValue;
        }
        return null;
    }

    /**
     * Uses dgts__accentColor and if not found, android:colorAccent (API 21+). If not found or earlier
     * than API 21, tries a colorAccent attribute of the app, then falls back to the default accent
     * color.
     */
    @TargetApi(21)
    public static int getAccentColor(Resources resources, Resources.Theme theme) {
        // Lookup order: the library attribute, then the platform colorAccent on API 21+, then the
        // app's colorAccent, then the default color.
        final TypedValue accentColorValueTypedValue =
                ThemeColors.resolveColorAttribute(theme, R.attr.dgts__accentColor);
        if (accentColorValueTypedValue != null) {
            return accentColorValueTypedValue.data;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            final TypedValue highlightTextColorValue = ThemeColors
                    .resolveColorAttribute(theme, android.R.attr.colorAccent);

            if (highlightTextColorValue != null) {
                return highlightTextColorValue.data;
            }
        }

        try {
            // Looked up by reflection because R.attr may lack colorAccent; any failure falls
            // through to the default color.
            final Field field = R.attr.class.getDeclaredField("colorAccent");
            // The field is static, so getInt ignores its argument.
            final int attrId = field.getInt(field.getType());
            final TypedValue typedValue = ThemeColors.resolveColorAttribute(theme, attrId);
            if (typedValue != null) {
                return typedValue.data;
            }
        } catch (Exception ignored) {
            // colorAccent may not be defined; fall back to the default color.
        }

        return resources.getColor(R.color.dgts__default_accent);
    }

    /**
     * Grayscale = (0.21 * Red + 0.72 * Green + 0.07 * Blue);
     *
     * @param color RGB value
     * @return True if color is light, false if not
     */
    public static boolean isLightColor(int color) {
        // The weighted sum is compared with 170 out of 255. White gives 255 (light), pure green
        // about 184 (light), pure red about 54 (dark).
        return ((0.21 * Color.red(color)) + (0.72 * Color.green(color)) + (0.07 * Color.blue(color)))
                > 170;
    }

    static int blendColors(int colorA, int colorB) {
        // 20% of A plus 80% of B, truncated; e.g. white A and black B give channels of 51.
        final double ratio = 0.8;
        final int r = (int) ((Color.red(colorA) * 0.2) + (Color.red(colorB) * ratio));
        final int g = (int) ((Color.green(colorA) * 0.2) + (Color.green(colorB) * ratio));
        final int b = (int) ((Color.blue(colorA) * 0.2) + (Color.blue(colorB) * ratio));
        return Color.rgb(r, g, b);
    }
}
