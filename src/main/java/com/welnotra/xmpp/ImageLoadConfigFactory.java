/*
 * Builds one shared set of Universal Image Loader display options per kind of image, so callers
 * pass a ready constant instead of building options each time. Every set caches images in memory
 * and on disk and decodes to RGB_565, two bytes per pixel rather than four, halving bitmap memory.
 * The sets differ mainly in which placeholder drawable shows while loading, for an empty URI or on
 * failure.
 */
package com.welnotra.xmpp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.welnotra.ui.R;

public class ImageLoadConfigFactory {

	/**
	 * Created once on the main looper, so options given it through handler() run their display
	 * work on the UI thread whichever thread first loads the class.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the other avatar options this one sets no handler, so the loader's default handling
	 * applies.
	 */
	public static final DisplayImageOptions PROFILE_AVATAR = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public static final DisplayImageOptions AVATAR = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory().cacheOnDisc().handler(mHandler)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Fades each loaded image in over 300 milliseconds.
	 */
	public static final DisplayImageOptions FEED_IMAGE = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic).cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(300))
			.handler(mHandler).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	//所有聊天内容界面都可以使用它
	public static final DisplayImageOptions CHAT_IMAGE = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.chat_defaultpic)
			.showImageForEmptyUri(R.drawable.chat_defaultpic)
			.showImageOnFail(R.drawable.chat_defaultpic).cacheInMemory()
			.handler(mHandler).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Same settings as PHOTO_GREY_VIEW and INDUSTRY_IMAGE_OPTION; changing one of the three does
	 * not change the others.
	 */
	public static final DisplayImageOptions PHOTO_VIEW = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic).cacheInMemory()
			.handler(mHandler).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public static final DisplayImageOptions PHOTO_GREY_VIEW = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic).cacheInMemory()
			.handler(mHandler).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public static final DisplayImageOptions INDUSTRY_IMAGE_OPTION = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic).cacheInMemory()
			.handler(mHandler).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Sets no placeholder drawable for loading, an empty URI or failure.
	 */
	public static final DisplayImageOptions CARD_CLAIMED = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().handler(mHandler)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	
	/**
	 * Shows the default avatar only for an empty URI; no placeholder is set while loading or after
	 * a failure.
	 */
	public static final DisplayImageOptions PROFILE_AVATAR_WITH_EMPTY = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_avatar)
			.cacheInMemory().cacheOnDisc().handler(mHandler)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
