/*
 * Plain EditText subclass that adds no behavior and has only the context constructor.
 */
package com.welnotra.xmpp.View;

import android.content.Context;
import android.widget.EditText;

public class LineEditText extends EditText {

    public LineEditText(Context context) {
        super(context);
    }
}
