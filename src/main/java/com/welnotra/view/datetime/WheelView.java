/*
 * A bare View with only a Context constructor; it draws and handles nothing itself.
 */
package com.welnotra.view.datetime;

import android.content.Context;
import android.view.View;

/** The wheel that the date and time listeners are told about. */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
