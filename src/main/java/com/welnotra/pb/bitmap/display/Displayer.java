/*
 * Contract for putting a loaded bitmap into an ImageView, with one callback for success, which
 * also gets a display config, and one for failure.
 */
package com.welnotra.pb.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welnotra.pb.bitmap.core.BitmapDisplayConfig;

/**
 * Image Display interface
 *
 */
public interface Displayer {
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
