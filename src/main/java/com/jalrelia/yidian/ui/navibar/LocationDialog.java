/*
 * Builds a two-button dialog with a title, a message and left and right button labels, and passes
 * button clicks to a ButtonClickListener. Builder.create copies its public fields into a new
 * dialog, and onCreate applies them to the inflated views, so the text must be set before the
 * dialog is first shown. create returns null unless all five builder fields are non-null.
 */
package com.jalrelia.yidian.ui.navibar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import unnamed.FontUtils;

public class LocationDialog extends Dialog {
    protected String message;
    protected String title;
    private String leftText;
    private String rightText;
    private ButtonClickListener listener;

    /**
     * One handler serves both buttons and picks the callback by view id; clicks are dropped when
     * no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.txv_left_btn) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            } else if (view.getId() == R.id.txv_right_btn) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        }
    };

    /**
     * Protected, so code outside the package and subclasses creates dialogs through
     * Builder.create.
     */
    protected LocationDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    public static interface ButtonClickListener {
        void onLeftClick();
        void onRightClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_dialog);

        Typeface proximaNovaFont = FontUtils.loadTypeface(this.getContext().getResources(), "fonts/Proxima-Nova.otf");
        Typeface proximaNovaThickFont = FontUtils.loadTypeface(this.getContext().getResources(), "fonts/Proxima-Nova-Bold.otf");
        Typeface proximaNovaMediumFont = FontUtils.loadTypeface(this.getContext().getResources(), "fonts/Proxima-Nove-Medium.otf");
        TextView messageTxv = (TextView) findViewById(R.id.txv_message);
        // The message uses the regular face and the title the medium one; the buttons keep the
        // font from the layout.
        messageTxv.setTypeface(proximaNovaFont);
        messageTxv.setText(message);
        TextView titleTxt = (TextView) findViewById(R.id.txv_title);
        titleTxt.setTypeface(proximaNovaMediumFont);
        titleTxt.setText(title);
        TextView leftBtn = (TextView) findViewById(R.id.txv_left_btn);
        leftBtn.setText(leftText);
        leftBtn.setOnClickListener(clickListener);
        TextView rightBtn = (TextView) findViewById(R.id.txv_right_btn);
        rightBtn.setText(rightText);
        rightBtn.setOnClickListener(clickListener);
    }

    public static final class Builder {
        public String title;
        public String message;
        public String rightText;
        public String leftText;
        public ButtonClickListener listener;

        public final LocationDialog create(final Context context) {
            LocationDialog dialog = null;
            // Every field must be non-null; empty strings still pass.
            if (message != null && title != null && leftText != null && rightText != null && listener != null) {
                dialog = new LocationDialog(context);
                dialog.message = message;
                dialog.title = title;
                dialog.leftText = leftText;
                dialog.rightText = rightText;
                dialog.listener = listener;
            }
            // Callers must handle a null result when any field was missing.
            return dialog;
        }
    }
}
