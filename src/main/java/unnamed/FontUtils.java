/*
 * Loads typefaces from the app's assets by file name, keeping each loaded one in a shared cache,
 * and reads a font name from a view's CustomFontTextView styled attributes.
 */
package unnamed;

import com.jalrelia.yidian.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.Hashtable;

public final class FontUtils {

    private final static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(final Resources resources, final String fontName) {
        // The check and the insert both happen under the cache lock, so concurrent callers load a
        // given font at most once.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontName)) {
                try {
                    final Typeface t = Typeface.createFromAsset(resources.getAssets(), fontName);
                    typefaceCache.put(fontName, t);
                } catch (Exception e) {
                    new StringBuilder().append("Could not get typeface '").append(fontName).append("' because ").append(e.getMessage());
                    // A failed load returns null and caches nothing, so the next call for that
                    // name tries the asset again.
                    return null;
                }
            }
            return typefaceCache.get(fontName);
        }
    }

    public static String readFontAttribute(final Context context, final AttributeSet attributeSet,
            final int attrID) {
        // Returns null when the context, attributes, theme or styled array is missing.
        if(context == null || attributeSet == null)
            return null;
        final Resources.Theme theme = context.getTheme();
        if(theme == null)
            return null;
        // attrID is passed as the default style attribute, so the font can come from the theme as
        // well as the attributes.
        final TypedArray array = theme.obtainStyledAttributes(attributeSet, R.styleable.CustomFontTextView, attrID, 0);
        if(array == null)
            return null;
        return array.getString(R.styleable.CustomFontTextView_font);
    }
}
