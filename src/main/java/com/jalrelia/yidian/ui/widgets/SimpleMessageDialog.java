/*
 * Base dialog whose onCreate inflates the shared simple_msg_dialog frame and adds the layoutId
 * layout into its contentFrame. Both buttons get their texts and the same click listener, which
 * must tell them apart by the view passed to it.
 */
package com.jalrelia.yidian.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public class SimpleMessageDialog extends Dialog {
	protected int layoutId;
	protected String leftText;
	protected String rightText;
	protected View.OnClickListener buttonListener;

	/**
	 * Subclasses must set layoutId, the button texts and the listener before the dialog is created.
	 */
	protected SimpleMessageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflater uses the application's base context, so the added content is inflated with
		// that context's theme rather than the dialog's.
		final LayoutInflater inflater = LayoutInflater.from(HipuApplication.getInstance().getBaseContext());
		setContentView(R.layout.simple_msg_dialog);
		// Inflated without a parent; it joins the dialog only through the addView call below.
		final View contentView = inflater.inflate(layoutId, null, false);
		((ViewGroup) findViewById(R.id.contentFrame)).addView(contentView);

		final TextView lefbtnView = ((TextView) findViewById(R.id.txv_left_btn));
		lefbtnView.setText(leftText);
		lefbtnView.setOnClickListener(buttonListener);

		final TextView rightbtnView = ((TextView) findViewById(R.id.txv_right_btn));
		rightbtnView.setText(rightText);
		rightbtnView.setOnClickListener(buttonListener);
	}

}
