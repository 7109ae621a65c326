/*
 * EditText that applies a typeface named by a font attribute or by setFont, and on API 21 and
 * later widens letter spacing slightly.
 */
package com.galriren.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.FontUtils;

public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        this(context, null);
    }

    /**
     * Calls the two-argument super constructor directly, keeping EditText's own default style, and
     * passes 0 as the style attribute for the font lookup.
     */
    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs, 0);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        String font = FontUtils.readFontAttribute(context, attrs, defStyle);
        if (font != null) {
            setFont(font);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems, so 0.01 adds a hundredth of the text size between
            // characters; the method only exists from Lollipop on.
            setLetterSpacing(0.01f);
        }
    }

    public void setFont(String typefaceName) {
        Typeface tf = FontUtils.loadTypeface(getResources(), typefaceName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
