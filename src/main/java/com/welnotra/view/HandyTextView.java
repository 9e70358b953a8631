/*
 * TextView subclass that only forwards the standard constructors, so it acts as a plain TextView
 * inflatable from layouts.
 */
package com.welnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView of the app's lists and dialogs. */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
