/*
 * Bitmap helpers that keep memory low. They decode at a power-of-two sample size chosen from the
 * bounds alone, then scale or crop the smaller decoded bitmap.
 */
package com.welnotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	/**
	 * Writes to dstPath a JPEG copy of the image at srcPath whose longer side is at most maxSide,
	 * at the given quality; srcPath may equal dstPath. The last argument is not used (callers pass "").
	 */
	public static void createImageThumbnail(Context context, String srcPath, String dstPath, int maxSide,
			int quality, String unused) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads the bounds only: no pixels are loaded, and an unreadable file leaves the size at
		// -1 or 0, which the check below catches.
		BitmapFactory.decodeFile(srcPath, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			throw new Exception("not an image: " + srcPath);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles while the halved size still reaches maxSide: a 4000 px side with maxSide 800
		// stops at 4 and decodes 1000 px, which the scale then brings down to 800.
		while (longer / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		// Never enlarges, because the scale is capped at 1.
		float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		// The file is opened only after decoding ends, which is why srcPath may equal dstPath; the
		// directory is created if it is absent.
		new File(dstPath).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dstPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** The image at path, sampled down to about 800 px; null if it can't be read. */
	public static Bitmap getBitmapByPath(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// A 3000 px side samples at 2 and gives 1500 px, and a side under 1600 px is decoded
		// whole, so a picture of 800 px or more comes back between 800 and 1599 px.
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= 800) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The centre square of bitmap, scaled to edge x edge; null stays null. */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edge) {
		if (bitmap == null || edge <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// The crop is centred: a 400x300 bitmap gives a 300 px square that starts at x 50, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, edge, edge, true);
	}
}
