/*
 * A LinearLayout that adds nothing beyond its two constructors, so layouts can name it as a type
 * of its own.
 */
package com.welnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The list area of the pickers (list beside the alphabet bar), hidden when there is nothing to list.
 */
public class SlidingLinearLayout extends LinearLayout {

	public SlidingLinearLayout(Context context) {
		super(context);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
