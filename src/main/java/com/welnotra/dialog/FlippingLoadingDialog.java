/*
 * Builds a dialog with the shared dialog style and sets its text once. setCancelable(false) stops
 * the back key from closing it, so its owner must dismiss it.
 */
package com.welnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welnotra.ui.R;

/** A small modal dialog with an icon and a line of text, shown while a request runs. */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_flipping_loading_diloag);
		((TextView) findViewById(R.id.loadingdialog_htv_text)).setText(text);
		setCancelable(false);
	}
}
