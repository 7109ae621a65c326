/*
 * Button that takes its typeface from a font attribute at construction or from setFont, resolving
 * names through FontUtils.
 */
package com.galriren.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontUtils;

public class CustomFontButton extends Button {

    public CustomFontButton(Context context) {
        this(context, null);
    }

    /**
     * Chains with the platform button style so standard button styling applies, and the font
     * lookup sees the same style attribute.
     */
    public CustomFontButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        String font = FontUtils.readFontAttribute(context, attrs, defStyle);
        if (font != null) {
            setFont(font);
        }
    }

    public void setFont(String typefaceName) {
        Typeface tf = FontUtils.loadTypeface(getResources(), typefaceName);
        // A null typeface leaves the current one in place.
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
