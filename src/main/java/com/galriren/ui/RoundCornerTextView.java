/*
 * Inflates a layout with a text view and an optional icon into this LinearLayout, then swaps
 * background, text, text color and icon between a normal and a selected set. The constructor reads
 * both sets from styled attributes into fields and ends by calling setSelected, which pushes the
 * matching set to the children; setText replaces the two strings and reapplies the whole state.
 */
package com.galriren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.R;

public class RoundCornerTextView extends LinearLayout {

    private View contentView;
    private TextView textView;
    private ImageView iconView;

    private Drawable drawable;
    private Drawable drawableSelected;
    private Drawable drawableLeft;
    private Drawable drawableLeftSelected;
    private String text;
    private String textSelected;
    private int textColor;
    private int textColorSelected;
    private boolean selected;

    /**
     * Default for both text colors when the style sets none.
     */
    private static int whiteColor = 0xffffffff;


    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        // Uses a theme attribute as default style so a theme can restyle every instance.
        this(context, attrs, R.attr.roundCornerTextViewStyle);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values resolve from the XML attrs first, then the style named by defStyle in the theme,
        // then the light default style.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerTextView, defStyle, R.style.Widget_TextView_RoundCorner_Light);
        if (ta != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutResId = ta.getResourceId(R.styleable.RoundCornerTextView_layoutId, R.layout.follow_button);
            // attachToRoot is true, so the children are added to this view and the returned root,
            // stored here, is this view itself.
            contentView = inflater.inflate(layoutResId, this, true);

            // The layout must contain follow_button_text, since setSelected uses textView without
            // a null check; the icon may be absent.
            textView = (TextView) findViewById(R.id.follow_button_text);
            iconView = (ImageView) findViewById(R.id.follow_button_icon);

            getResources();
            drawable = ta.getDrawable(R.styleable.RoundCornerTextView_drawable);
            drawableSelected = ta.getDrawable(R.styleable.RoundCornerTextView_drawableSelected);
            drawableLeft = ta.getDrawable(R.styleable.RoundCornerTextView_drawableLeft);
            drawableLeftSelected = ta.getDrawable(R.styleable.RoundCornerTextView_drawableLeftSelected);

            if (text == null) {
                text = ta.getString(R.styleable.RoundCornerTextView_text);
            }
            if (textSelected == null) {
                textSelected = ta.getString(R.styleable.RoundCornerTextView_textSelected);
            }
            textColor = ta.getColor(R.styleable.RoundCornerTextView_textColor, whiteColor);
            textColorSelected = ta.getColor(R.styleable.RoundCornerTextView_textColorSelected, whiteColor);
            selected = ta.getBoolean(R.styleable.RoundCornerTextView_selected, false);

            // All needed values are copied into fields, so the array can be recycled before the
            // state is applied.
            ta.recycle();

            setSelected(selected);
        }
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
        // Above API level 16 it uses setBackground, otherwise the older setBackgroundDrawable; a
        // null drawable clears the background.
        if (Build.VERSION.SDK_INT > 16) {
            setBackground(selected ? drawableSelected : drawable);
        } else {
            setBackgroundDrawable(selected ? drawableSelected : drawable);
        }
        textView.setText(selected ? textSelected : text);
        textView.setTextColor(selected ? textColorSelected : textColor);
        if (iconView != null) {
            iconView.setImageDrawable(selected ? drawableLeftSelected : drawableLeft);
        }
    }

    /**
     * Going through setSelected refreshes background, color and icon too, not only the text.
     */
    public void setText(String text, String textSelected, boolean selected) {
        this.text = text;
        this.textSelected = textSelected;
        setSelected(selected);
    }
}
