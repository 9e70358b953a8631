/*
 * Stand-in for the AsyncImageView widget library (not published on Maven Central): an ImageView
 * that shows the picture at a URL, loaded and cached by the app's image loader.
 */
package com.iiseeuu.asyncimage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads url in the background into this view; a later call (a recycled row) replaces it. */
	public void setUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
