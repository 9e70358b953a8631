/*
 * Shows an image from the path in the "imageUri" extra, lets the user turn it, and on finish saves
 * it as a new JPEG in the photo directory, returning that path under "filepath" with result code
 * 1105. onCreate decodes the image once into mPreviewImg and applies its stored rotation.
 * rotateImage replaces that bitmap and the view together, and the finish handler compresses
 * whatever mPreviewImg holds at that moment.
 */
package com.welnotra.xmpp.picture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.NetUtil;
import com.welnotra.xmpp.util.PicUtil;
import com.welnotra.xmpp.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class ImagePreview extends BaseActivity implements View.OnClickListener {
	private FileInputStream fis;
	private FileOutputStream out;
	private ImageView mImageView;
	private Bitmap mPreviewImg;
	private Button btn_rotation, btn_finish;
	private File mImageFile;

	private String mFile_path;
	private String file_name;
	private long size = 0;
	private String strSize;
	/**
	 * Stays empty unless the launcher passes a "from" extra; only "ChatActivity" enables the size
	 * prompt on finish.
	 */
	private String mFrom = "";

	public void onCreate(Bundle savedInstanceState) {

		DebugLog.logd("onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview);

		Intent intent = getIntent();
		String imageUri = intent.getStringExtra("imageUri");

		if (intent.hasExtra("from")) {
			mFrom = intent.getStringExtra("from");
		}

		DebugLog.logd("imageUri=" + imageUri);

		if (imageUri.startsWith("file://")) {
			imageUri = imageUri.substring("file://".length());
		}

		mImageFile = new File(imageUri);
		mFile_path = imageUri;

		int degree = PicUtil.readPictureDegree(imageUri);// 读取图片的角度

		mImageView = (ImageView) this.findViewById(R.id.picImageViewH);
		try {
			// A decoding failure is only printed and leaves mPreviewImg null; the view then shows
			// nothing and the rotate button does nothing.
			mPreviewImg = PicUtil.makeBitmap(mFile_path, 518400);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// rotateImage also puts the bitmap into the view, so exactly one branch sets the image.
		if (degree != 0 && mPreviewImg != null) {
			rotateImage(degree);
		} else {
			mImageView.setImageBitmap(mPreviewImg);
		}

		DebugLog.logd("test", "mImageFile=" + mImageFile.getAbsolutePath());
		DebugLog.logd("test", "mFile_path=" + mFile_path);

		btn_rotation = (Button) findViewById(R.id.btnRotate);
		btn_rotation.setOnClickListener(this);
		btn_finish = (Button) findViewById(R.id.btnFinish);
		btn_finish.setOnClickListener(this);

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnRotate:
			// Nothing was decoded in onCreate, so there is nothing to turn.
			if (mPreviewImg == null) {
				break;
			}
			rotateImage(90);// 顺時針旋转90度
			break;

		case R.id.btnFinish:
			// Each finish writes a fresh quality-100 JPEG under a time-based name, so the source
			// file is left as it was and mFile_path now points at the copy. Any exception is
			// printed and the activity stays open without a result.
			try {
				file_name = TimeUtil.nowTime() + ".jpg";
				mFile_path = PicUtil.getPhotoDir() + file_name;

				out = new FileOutputStream(mFile_path);
				mPreviewImg.compress(Bitmap.CompressFormat.JPEG, 100,
						out);
				out.close();

				mImageFile = new File(mFile_path);
				fis = new FileInputStream(mImageFile);

				// The size is read as available() on a new stream over the file just written,
				// before the prompt decides whether to re-encode.
				size = fis.available();
				fis.close();
				strSize = getFileSize(size);
				DebugLog.logd("test", "strSize=" + strSize + " size=" + size);

				if (!TextUtils.isEmpty(mFrom) && mFrom.equals("ChatActivity"))
				{

					// 如果是2G 网络，切图片大于50K，提示是否发送原图
					if (NetUtil.is2GNetwork(getApplicationContext())
							&& size > 50 * 1024) {
						// Choosing no returns the quality-100 file already written. Choosing yes
						// replaces it with a quality-80 encoding of the same bitmap under a new
						// name. Both return code 1105 with "filepath".
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.prompt))
								.setMessage(getString(R.string.sendpicstr))
								.setNegativeButton(getString(R.string.no),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												intent.putExtra("filepath",
														mFile_path);
												setResult(1105,
														intent);
												finish();
											}
										})
								.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												try {
														// mFile_path and mImageFile are reassigned so that
														// the returned path and the size read refer to the
														// re-encoded file.
														file_name = TimeUtil
																.nowTime()
																+ ".jpg";
														mFile_path = PicUtil
																.getPhotoDir()
																+ file_name;

													mImageFile.delete();// 先将刚刚cache的原始图删除掉

													out = new FileOutputStream(
															mFile_path);
													mPreviewImg
															.compress(
																	Bitmap.CompressFormat.JPEG,
																	80,
																	out);
													out.close();

													mImageFile = new File(
															mFile_path);
													fis = new FileInputStream(
															mImageFile);

													size = fis.available();
													fis.close();
													strSize = getFileSize(size);
													DebugLog.loge("test",
															"file size=="
																	+ strSize);

													Intent intent = new Intent();
													intent.putExtra("filepath",
															mFile_path);
													setResult(
															1105,
															intent);
													finish();
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										}).show();// 创建对话框

					} else {
						Intent intent = new Intent();
						intent.putExtra("filepath", mFile_path);
						setResult(1105, intent);
						finish();
					}

				} else {
					Intent intent = new Intent();
					intent.putExtra("filepath", mFile_path);
					setResult(1105, intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Each call builds a new filtered bitmap rotated by the given degrees, swapping width and
	 * height for a quarter turn: a 640x480 image turned 90 becomes 480x640. Turns accumulate, so
	 * four rotate taps restore the starting orientation.
	 */
	private void rotateImage(int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		mPreviewImg = Bitmap.createBitmap(mPreviewImg, 0, 0,
				mPreviewImg.getWidth(), mPreviewImg.getHeight(), matrix,
				true);
		DebugLog.logd("mPreviewImg.getWidth()=" + mPreviewImg.getWidth()
				+ "mPreviewImg.getHeight()=" + mPreviewImg.getHeight());

		mImageView.setImageBitmap(mPreviewImg);
	}

	/**
	 * The field is nulled after recycling so that no later code draws or compresses the released
	 * bitmap.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mPreviewImg != null) {
			mPreviewImg.recycle();
			mPreviewImg = null;
		}
	}

	/**
	 * Uses the largest unit that the size reaches and keeps two decimals: 1536 gives 1536/1024 =
	 * 1.5, shown as "1.50K", and 512 gives "512.00B". With the "#.00" pattern a size of 0 prints
	 * as ".00B".
	 */
	public String getFileSize(Long fsize) {
		String fileSizeString;
		DecimalFormat df = new DecimalFormat("#.00");
		if (fsize < 1024) {
			fileSizeString = df.format((double) fsize) + "B";
		} else if (fsize < 1048576) {
			fileSizeString = df.format((double) fsize / 1024) + "K";
		} else if (fsize < 1073741824) {
			fileSizeString = df.format((double) fsize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fsize / 1073741824) + "G";
		}
		return fileSizeString;
	}

}
