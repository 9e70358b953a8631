/*
 * TextView subclass that only forwards the three standard constructors, so it behaves as a plain
 * TextView and layouts can inflate it.
 */
package com.welnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of a comment or a name in the trend screens. */
public class EmoticonsTextView extends TextView {

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
