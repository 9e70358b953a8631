package com.welnotra.view.datetime;

/**
 * Wheel scrolled listener interface.
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
