/*
 * An edit text that lets one registered listener see key events before the input method does.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.galriren.ui.CustomFontEditText;

public class CusEditText extends CustomFontEditText {
	public CusEditText(Context context) {
		super(context);
	}

	public CusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PreImeKeyListener keyListener;

	public interface PreImeKeyListener {
		public boolean onPreImeKey(KeyEvent event);
	}

	public void setCusKeyListener(PreImeKeyListener l) {
		keyListener = l;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// A listener that returns true consumes the event. Otherwise, or when no listener is set,
		// normal pre-IME handling runs.
		return keyListener != null && keyListener.onPreImeKey(event) || super.dispatchKeyEventPreIme(event);
	}
}
