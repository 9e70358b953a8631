/*
 * Prepares pictures: it picks the external photo folder, turns server paths into full URLs,
 * decodes images within a pixel budget, and rewrites a camera photo upright and shrunk. Decoding
 * takes two passes: a bounds-only pass reads the size, sample picks a power-of-two step, and the
 * second pass decodes at that step. prepareMyPhoto builds on makeBitmap and readPictureDegree.
 */
package com.welnotra.xmpp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.welnotra.service.ServerUrl;
import com.welnotra.xmpp.tool.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具: the photo folder, decoding within a size, EXIF rotation.
 */
public class PicUtil {

	/** 拍照、预览图片的目录, ending with a separator */
	public static String getPhotoDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "welnotra" + File.separator + "photo");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** 新照片文件 */
	public static File getPhotoFile(Context context) {
		return new File(getPhotoDir(), TimeUtil.nowTime() + ".jpg");
	}

	/** 聊天原图的地址: a server path is made a full URL */
	public static String getChatLargeImage(String url) {
		// Null and absolute http, https or file URLs pass through unchanged; anything else, such
		// as "/img/a.jpg", is appended to ServerUrl.SERVER_ADRESS.
		if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return url;
		}
		return ServerUrl.SERVER_ADRESS + url;
	}

	/** Decodes within w x h (sampled by powers of two). */
	public static Bitmap optimizeBitmap(byte[] data, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		// Multiplying as a long keeps a large w x h from overflowing an int, and a product of zero
		// or less means no limit.
		o.inSampleSize = sample(o.outWidth, o.outHeight, (long) w * h);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/** Decodes a file with at most maxPixels pixels (sampled by powers of two). */
	public static Bitmap makeBitmap(String path, int maxPixels) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sample(o.outWidth, o.outHeight, maxPixels);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	private static int sample(int width, int height, long maxPixels) {
		int s = 1;
		// Each step halves both sides with integer division. For example, 4000x3000 with a limit
		// of 360000 gives 12000000 at step 1, 750000 at step 4, and stops at step 8 with 500x375 =
		// 187500.
		while (maxPixels > 0 && (long) (width / s) * (height / s) > maxPixels) {
			s *= 2;
		}
		return s;
	}

	/** 图片的 EXIF 旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			DebugLog.logd("PicUtil", "no exif " + path, e);
		}
		// Mirrored orientations, a missing tag and unreadable files all fall through to 0.
		return 0;
	}

	/** The photo the camera wrote, turned upright when autoRotate. */
	public static File prepareMyPhoto(Context context, File file, boolean autoRotate) {
		return prepareMyPhoto(context, file, 0, 0, autoRotate);
	}

	/** As above, also scaled down to fit w x h (when given). */
	public static File prepareMyPhoto(Context context, File file, int w, int h, boolean autoRotate) {
		int degree = autoRotate ? readPictureDegree(file.getPath()) : 0;
		// With no rotation and no width, the file is returned untouched; a height given alone
		// never triggers a rewrite.
		if (degree == 0 && w <= 0) {
			return file;
		}
		try {
			Bitmap bm = makeBitmap(file.getPath(), w > 0 && h > 0 ? w * h : 0);
			if (bm == null) {
				return file;
			}
			Matrix m = new Matrix();
			m.postRotate(degree);
			// Never enlarges the image: for example, 500x375 sampled from 4000x3000 with w = h =
			// 600 gives min(1, 1.2, 1.6) = 1, so the output stays 500x375.
			float scale = w > 0 && h > 0 ? Math.min(1f, Math.min((float) w / bm.getWidth(), (float) h / bm.getHeight())) : 1f;
			m.postScale(scale, scale);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			// Overwrites the original file in place as a JPEG at quality 90, and the same File is
			// returned.
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			DebugLog.logd("PicUtil", "prepare photo " + file, e);
		}
		return file;
	}
}
