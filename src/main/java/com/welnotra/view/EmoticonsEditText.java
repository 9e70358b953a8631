/*
 * EditText subclass that only forwards the three standard constructors, so it behaves as a plain
 * EditText and layouts can inflate it.
 */
package com.welnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The comment box of the trend screens. */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
