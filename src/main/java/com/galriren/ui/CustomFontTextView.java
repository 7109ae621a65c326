/*
 * TextView that takes its typeface from a font attribute or setFont and, from API 21, uses a
 * letter spacing of 0.01 em.
 */
package com.galriren.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontUtils;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so no theme-level style is looked up for this
        // view or for its font.
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        String font = FontUtils.readFontAttribute(context, attrs, defStyle);
        if (font != null) {
            setFont(font);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(0.01f);
        }
    }

    public void setFont(String typefaceName) {
        Typeface tf = FontUtils.loadTypeface(getResources(), typefaceName);
        // Only a loaded typeface replaces the current one.
        if (tf != null) {
            setTypeface(tf);
        }
    }

}
