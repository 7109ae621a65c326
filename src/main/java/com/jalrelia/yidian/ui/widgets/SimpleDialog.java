/*
 * Shows a message with left and right buttons in a dialog styled SimpleDialog. The Builder
 * collects the texts and a ButtonListener, and create copies them into a new dialog. onCreate
 * later binds those values to the layout. One shared click handler routes each button tap to
 * onLeftClick or onRightClick by view id.
 */
package com.jalrelia.yidian.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.yidian.R;

public class SimpleDialog extends Dialog {
	public static final class Builder {
		public String message;
		public ButtonListener buttonListener;
		public String leftText;
		public String rightText;

		public final SimpleDialog create(final Context context) {
			// Returns null instead of a dialog when any of the four builder fields is unset, so
			// callers must check before showing it.
			if ((message == null) || (leftText == null) || (rightText == null) || (buttonListener == null)) {
				return null;
			}

			SimpleDialog ret;

			ret = new SimpleDialog(context);

			ret.message = message;
			ret.leftText = leftText;
			ret.rightText = rightText;

			ret.buttonListener = buttonListener;

			return ret;
		}
	}

	public static interface ButtonListener {
		public void onLeftClick();

		public void onRightClick();
	}

	protected String message;
	private String leftText;
	private String rightText;
	private ButtonListener buttonListener;

	/**
	 * Dispatches on view id. The dialog is not dismissed here, so the ButtonListener has to do
	 * that if it is wanted.
	 */
	private View.OnClickListener clickHandler = new View.OnClickListener() {
		@Override
		public final void onClick(final View v) {
			if (v.getId() == R.id.txv_left_btn) {
				if (buttonListener != null) {
					buttonListener.onLeftClick();

				}
			} else if (v.getId() == R.id.txv_right_btn) {
				if (buttonListener != null) {
					buttonListener.onRightClick();
				}
			}
		}
	};

	protected SimpleDialog(final Context context) {
		super(context, R.style.SimpleDialog);
	}

	/**
	 * Reads message and button texts once, so they must be set before the dialog is first shown.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_dialog);

		((TextView) findViewById(R.id.txv_message)).setText(message);
		final TextView lefbtnView = ((TextView) findViewById(R.id.txv_left_btn));
		lefbtnView.setText(leftText);
		lefbtnView.setOnClickListener(clickHandler);

		final TextView rightbtnView = ((TextView) findViewById(R.id.txv_right_btn));
		rightbtnView.setText(rightText);
		rightbtnView.setOnClickListener(clickHandler);
	}
}
