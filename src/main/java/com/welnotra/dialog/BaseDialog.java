/*
 * getDialog builds the dialog, fills the title, the message and both buttons, and hides the second
 * button when it has no text. A click picks the listener of the clicked button. With no listener
 * the dialog dismisses itself. Otherwise the listener gets the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and must close it itself.
 */
package com.welnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotra.ui.R;

/** A dialog with a title, a message and up to two buttons; each button's listener dismisses it. */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private Button mButton1, mButton2;
	private DialogInterface.OnClickListener mListener1, mListener2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener listener1, String button2Text, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		((TextView) dialog.findViewById(R.id.dialog_generic_htv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).setText(message);
		dialog.mButton1.setText(button1Text);
		dialog.mListener1 = listener1;
		dialog.mButton2.setText(button2Text);
		dialog.mListener2 = listener2;
		// The first button always shows; only the second can be hidden, by passing null text.
		dialog.mButton2.setVisibility(button2Text == null ? View.GONE : View.VISIBLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the first button counts as the second, since these two are the only
		// views given this listener.
		DialogInterface.OnClickListener listener = v == mButton1 ? mListener1 : mListener2;
		if (listener == null) {
			dismiss();
		} else {
			listener.onClick(this, v == mButton1 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
	}
}
