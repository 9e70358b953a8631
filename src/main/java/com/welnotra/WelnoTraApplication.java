/*
 * Keeps the one Application instance and its context in static fields, so helpers without a
 * Context can reach them, and counts resumed screens. onCreate fills those fields before anything
 * else runs. It then sets up the image loader singleton with default settings and starts the
 * notification work.
 */
package com.welnotra;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welnotra.xmpp.activity.settings.NotificationCenter;

/**
 * The app's Application: holds the app context for the static helpers, counts the screens in the
 * foreground, sets up the image loader and starts the message notifications.
 */
public class WelnoTraApplication extends Application {

	public static WelnoTraApplication application;
	public static Context mContext;
	/**
	 * Raised by activityResume and lowered by activityPaused. It stays meaningful only if every
	 * screen calls both in pairs, because nothing clamps it at zero.
	 */
	private static int resumed;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		mContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		NotificationCenter.getInstance(this).startWork();
	}

	public static Context getAppContext() {
		return mContext;
	}

	public static void activityResume() {
		resumed++;
	}

	public static void activityPaused() {
		resumed--;
	}

	/** Whether a screen of the app is in the foreground. */
	public static boolean isActivityVisible() {
		return resumed > 0;
	}
}
