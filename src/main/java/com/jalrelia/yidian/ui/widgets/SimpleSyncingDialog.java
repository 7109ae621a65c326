/*
 * Shows a message and a sync icon, which starts spinning with the loading_rotate animation as soon
 * as the dialog is created. The public messageView and syncIcon fields are only assigned once
 * onCreate has run.
 */
package com.jalrelia.yidian.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.R;

public class SimpleSyncingDialog extends Dialog {
	public TextView messageView;
	public ImageView syncIcon;
	
	public SimpleSyncingDialog(Context context) {
		super(context, R.style.SimpleDialog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_syncing_dialog);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full window width, with height fitting the
		// content.
		getWindow().setLayout(-1, -2);
		messageView = (TextView) findViewById(R.id.txv_message);
		syncIcon = (ImageView) findViewById(R.id.imv_sync_icon);
		final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
		syncIcon.startAnimation(animation);
	}
}
