/*
 * Shows the loading_dialog layout in a dialog styled SimpleLoadingDialog; the back key can cancel
 * it, but a touch outside its window cannot.
 */
package com.jalrelia.yidian.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalrelia.yidian.R;

public class SimpleLoadingDialog extends Dialog {
	public SimpleLoadingDialog(final Context context) {
		super(context, R.style.SimpleLoadingDialog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_dialog);
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
