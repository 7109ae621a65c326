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

import unnamed.ResourceIds;

/**
 * Button-like layout that swaps background, label, text colour and left icon between a normal and
 * a selected variant.
 */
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

    private static int whiteColor = 0xffffff;


    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        // Styles come from the theme's roundCornerTextViewStyle, falling back to
        // Widget_TextView_RoundCorner_Light.
        this(context, attrs, ResourceIds.AttrIds.roundCornerTextViewStyle);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundCornerTextView, defStyle, ResourceIds.StyleIds.Widget_TextView_RoundCorner_Light);
        if (ta != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Any layout given here must contain follow_button_text; follow_button_icon is
            // optional since setSelected null-checks it.
            int layoutResId = ta.getResourceId(ResourceIds.Styleable.RoundCornerTextView_layoutId, ResourceIds.LayoutIds.follow_button);
            // With attachToRoot true, inflate returns this view, not the inflated child.
            contentView = inflater.inflate(layoutResId, this, true);

            textView = (TextView) findViewById(ResourceIds.IdRes.follow_button_text);
            iconView = (ImageView) findViewById(ResourceIds.IdRes.follow_button_icon);

            getResources();
            drawable = ta.getDrawable(ResourceIds.Styleable.RoundCornerTextView_drawable);
            drawableSelected = ta.getDrawable(ResourceIds.Styleable.RoundCornerTextView_drawableSelected);
            drawableLeft = ta.getDrawable(ResourceIds.Styleable.RoundCornerTextView_drawableLeft);
            drawableLeftSelected = ta.getDrawable(ResourceIds.Styleable.RoundCornerTextView_drawableLeftSelected);

            if (text == null) {
                text = ta.getString(ResourceIds.Styleable.RoundCornerTextView_text);
            }
            if (textSelected == null) {
                textSelected = ta.getString(ResourceIds.Styleable.RoundCornerTextView_textSelected);
            }
            textColor = ta.getColor(ResourceIds.Styleable.RoundCornerTextView_textColor, whiteColor);
            textColorSelected = ta.getColor(ResourceIds.Styleable.RoundCornerTextView_textColorSelected, whiteColor);
            selected = ta.getBoolean(ResourceIds.Styleable.RoundCornerTextView_selected, false);

            // Every value has been copied out above, so the array can be recycled before the state
            // is applied.
            ta.recycle();

            setSelected(selected);
        }
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
        // Uses setBackground from API 17 and the older setBackgroundDrawable below that.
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
     * Replaces both labels, then reapplies the state so the shown label matches it.
     */
    public void setText(String text, String textSelected, boolean selected) {
        this.text = text;
        this.textSelected = textSelected;
        setSelected(selected);
    }
}
