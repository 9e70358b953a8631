/*
 * Borderless dialog showing the group contact layout, whose OK button runs the click listener
 * given to the constructor.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnotra.ui.R;

public class GroupContactDialog extends Dialog {
    private Button okBtn;
    private View.OnClickListener listener;

    public GroupContactDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Dialog_No_Board);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_contact);
        okBtn = (Button) findViewById(R.id.btn_ok);
        // Wired in onCreate, once the layout exists. Nothing here dismisses the dialog on OK, so
        // the listener must do that if it is needed.
        okBtn.setOnClickListener(listener);
    }
}
