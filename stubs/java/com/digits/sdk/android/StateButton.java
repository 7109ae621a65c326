// Stand-in for the Digits kit's StateButton (com.digits.sdk.android is not served by the registry).
// A button with a start, a progress and a finish text; it is disabled while busy or finished.
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    private CharSequence startText;
    private CharSequence progressText;
    private CharSequence finishText;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        startText = getText();
        progressText = startText;
        finishText = startText;
    }

    public void setStatesText(int startResId, int progressResId, int finishResId) {
        startText = getResources().getString(startResId);
        progressText = getResources().getString(progressResId);
        finishText = getResources().getString(finishResId);
    }

    public void showStart() {
        setText(startText);
        setEnabled(true);
    }

    public void showProgress() {
        setText(progressText);
        setEnabled(false);
    }

    public void showFinish() {
        setText(finishText);
        setEnabled(false);
    }

    public void showError() {
        showStart();
    }
}
