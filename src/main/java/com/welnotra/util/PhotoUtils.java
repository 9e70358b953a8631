/*
 * Starts the three picture screens with fixed request codes 0, 1 and 2, so a caller's
 * onActivityResult tells the results apart by those numbers.
 */
package com.welnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welnotra.ui.image.ImageFactoryActivity;

import java.io.File;
import java.util.UUID;

/** 拍照, 相册, 裁剪: each hands its result to the caller's onActivityResult. */
public class PhotoUtils {

	/** 图片目录 */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/welnotra/Images/";
	/** the longer side above which a picture is large */
	private static final int LARGE = 800;

	/** Opens the camera (request code 1), writing to a new file; returns that file's path. */
	public static String takePicture(Activity activity) {
		new File(IMAGE_PATH).mkdirs();
		// A random UUID name gives each shot its own file.
		String path = IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 1);
		// The caller must keep this path to find the picture when request 1 returns.
		return path;
	}

	/** Opens the gallery (request code 0); the result's data is the picture's content URI. */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 0);
	}

	/** Opens the crop screen (request code 2), which returns the cropped picture's "path". */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, 2);
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// Null is never large; a side of 801 px is large and a side of 800 px is not.
		return bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > LARGE;
	}
}
