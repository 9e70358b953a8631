/*
 * Asks for a group name in a borderless dialog and hands the OK click to the listener given by the
 * caller.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnotra.ui.R;

public class PrivateChatInfoDialog extends Dialog {

	private EditText editText;
	private Button okBtn;
	private View.OnClickListener listener;

	/**
	 * The views exist only after onCreate runs on first show, so the listener is attached to the
	 * button there.
	 */
	public PrivateChatInfoDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.Dialog_No_Board);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat_info);

		editText = (EditText) findViewById(R.id.edit);
		okBtn = (Button) findViewById(R.id.btn_ok);
		// the listener reads the group name from the tagged EditText
		okBtn.setTag(editText);
		okBtn.setOnClickListener(listener);
	}

}
