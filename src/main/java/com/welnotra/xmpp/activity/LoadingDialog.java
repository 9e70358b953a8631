/*
 * Borderless progress dialog with an optional message line. The message is kept in a field so it
 * can be set before or after the view exists.
 */
package com.welnotra.xmpp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotra.ui.R;

public class LoadingDialog extends Dialog {
    private TextView msgText;
    private String meesage;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_No_Board);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        msgText = (TextView) findViewById(R.id.dialog_message);
        // Applies a message that was set before show(), when msgText was still null.
        bindMeesage(meesage);
    }

    public void setMessage(int resId){
        meesage = getContext().getString(resId);
        bindMeesage(meesage);
    }

    public void setMessage(String message){
        meesage = message;
        bindMeesage(meesage);
    }

    /**
     * Does nothing until onCreate has found the view. A null or empty message hides the line, and
     * any other text shows it.
     */
    private void bindMeesage(String msg){
        if(msgText != null){
            if(!TextUtils.isEmpty(msg)){
                msgText.setText(msg);
                msgText.setVisibility(View.VISIBLE);
            }else msgText.setVisibility(View.GONE);
        }
    }
}
