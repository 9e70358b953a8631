/*
 * Loads the picture at the "path" extra and passes it, with 640, to
 * ImageUtils.centerSquareScaleBitmap. It shows the resulting bitmap, and that same bitmap is what
 * gets saved. The save writes a JPEG at quality 80 under a random UUID name. Only a successful
 * write sets RESULT_OK, so a failed save returns like a cancel.
 */
package com.welnotra.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnotra.ui.R;
import com.welnotra.util.ImageUtils;
import com.welnotra.util.PhotoUtils;

import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 裁剪图片: shows the centre square of the picture at "path"; 确定 saves it under
 * PhotoUtils.IMAGE_PATH and returns RESULT_OK with the new "path", 取消 returns nothing.
 */
public class ImageFactoryActivity extends Activity {

	private Bitmap mCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		mCrop = ImageUtils.centerSquareScaleBitmap(ImageUtils.getBitmapByPath(getIntent().getStringExtra("path")), 640);
		((ImageView) findViewById(R.id.imagefactory_crop_civ_display)).setImageBitmap(mCrop);
		findViewById(R.id.imagefactory_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imagefactory_btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IMAGE_PATH is used as a folder prefix, so it must end with a separator and the
				// folder must already exist, or opening the file throws.
				String path = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
				try {
					FileOutputStream out = new FileOutputStream(path);
					mCrop.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					setResult(RESULT_OK, new Intent().putExtra("path", path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}
}
