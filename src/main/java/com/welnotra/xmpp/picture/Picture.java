/*
 * Runs one picture request for a caller such as PictureActivity. It reads an options array, a
 * destination ("data_out" with "data_out_type") and "auto_rotate" from its intent, then starts the
 * camera, the gallery picker or the system cropper, and finishes after the first result.
 * options[1] picks the source, options[2] holds a PictureCorpMode value, and later slots carry
 * sizes. mData starts as the destination File or Uri and is rewritten at each step, and its final
 * File, Uri or Bitmap is returned tagged "data_out_file", "data_out_uri" or "data_out_bitmap".
 */
package com.welnotra.xmpp.picture;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.PicUtil;
import com.welnotra.xmpp.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;

public class Picture extends BaseActivity{

	/**
	 * Target size for the camera-then-crop path, from options[3] and options[4]. It is saved
	 * across recreation because onActivityResult needs it after the camera returns.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Request codes for startActivityForResult; CAMERA, GALLERY, SYS_CROP and API are also the
	 * source values matched in options[1].
	 */
	private final static int CAMERA = 1000;
	private final static int GALLERY = 1001;
	private final static int SYS_CROP = 1002;
	private final static int CAMERA_CROP = 1003;
	private final static int GALLERY_CROP = 1004;
	private final static int API = 1005;
	private final static String SAVE_WIDTH = "save_width";
	private final static String SAVE_HEIGHT = "save_height";

	private Object mData;
	private boolean mAutoRotate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mData is rebuilt from the intent on every onCreate, including after recreation, so the
		// destination needs no saving.
		int[] options = getIntent().getIntArrayExtra("data_options");
		String type = getIntent().getStringExtra("data_out_type");
		Uri uri = getIntent().getParcelableExtra("data_out");
		mAutoRotate = getIntent().getBooleanExtra("auto_rotate", true);

		if (type != null) {
			if (type.endsWith("data_out_file")) {
				mData = new File(uri.getPath());
			} else {
				mData = uri;
			}
		} else {
			mData = null;
		}
		// Only a fresh start launches the request; after recreation the pending result arrives
		// through onActivityResult, and only the sizes are restored.
		if (savedInstanceState == null) {

			startGetPic(options);
		} else {
			mWidth = savedInstanceState.getInt(SAVE_WIDTH);
			mHeight = savedInstanceState.getInt(SAVE_HEIGHT);
		}
		DebugLog.logd("Picture", "onCreate......");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_WIDTH, mWidth);
		outState.putInt(SAVE_HEIGHT, mHeight);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		DebugLog.logd("Picture", "onDestroy.....");
		super.onDestroy();
	}

	private void startGetPic(int... options) {
		int length = options.length;

		// Finishing without setResult reports RESULT_CANCELED to the caller.
		if (length < 2) {
			DebugLog.logd("startGetPic  options's length error");
			finish();
		} else {
			int get_mode = options[1];// GALLERY or CAMERA
			int crop_mode = PictureCorpMode.ORIGINAL;// CORP or ORIGINAL
			if (length > 2) {
				crop_mode = options[2];// CORP or ORIGINAL
			}
			switch (get_mode) {

			case CAMERA:
				// The camera writes its full-size picture to EXTRA_OUTPUT, so this path needs a
				// File destination; a Uri or a missing destination ends the request.
				if (mData != null && mData instanceof File) {
					final Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile((File) mData));
					switch (crop_mode) {
					case PictureCorpMode.ORIGINAL:

						DebugLog.logd("Picture", "start camera CAMERA");
						startActivityForResult(intent_camera, CAMERA);
						break;
					case PictureCorpMode.CORP:

						// CORP needs at least five options, e.g. {code, 1000, 2, 300, 300} takes a
						// photo that PicUtil.prepareMyPhoto later sizes with 300 and 300.
						if (length > 4) {
							mWidth = options[3];
							mHeight = options[4];
							DebugLog.logd("Picture", "start camera CAMERA_CROP");
							startActivityForResult(intent_camera, CAMERA_CROP);
						} else {
							DebugLog.logd("startGetPic CAMERA CORP  options's length error");
							finish();
						}
						break;
					default:
						break;
					}
				} else {
					DebugLog.logd("startGetPic data type is not File");
					finish();
				}
				break;

			case GALLERY:

				// Defaults to a square 480x480 crop. The overrides are read only when seven or
				// more options are given, e.g. {code, 1001, 2, 3, 4, 600, 800} crops at 3:4 to
				// 600x800.
				int aspectx = 1, aspecty = 1, outputx = 480, outputy = 480;
				if (length > 6) {
					aspectx = options[3];
					aspecty = options[4];
					outputx = options[5];
					outputy = options[6];
				}
				switch (crop_mode) {
				case PictureCorpMode.ORIGINAL:

					// The uncropped pick returns a content Uri in the result data, so no
					// destination is passed.
					final Intent intent_g=new Intent(Intent.ACTION_PICK,  null);
					intent_g.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
					startActivityForResult(intent_g, GALLERY);
					break;
				case PictureCorpMode.CORP:

					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							null);

					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", aspectx);
					intent.putExtra("aspectY", aspecty);
					intent.putExtra("outputX", outputx);
					intent.putExtra("outputY", outputy);
					intent.putExtra("scale", true);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					try {
						// Without a destination the cropper is asked to return the bitmap itself.
						// Otherwise it writes to the destination, and mData becomes that Uri so
						// the result handler can fall back to it.
						if(mData == null){
							intent.putExtra("return-data", true);
						} else {
							intent.putExtra("return-data", false);
							if (mData instanceof File) {
								mData = Uri.fromFile((File) mData);
							} else {
								mData = (Uri) mData;
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									((Uri) mData));
						}
						
						startActivityForResult(intent, GALLERY_CROP);
					} catch (ActivityNotFoundException unfe) {
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.error))
								.setMessage(R.string.photoPickerNotFoundText)
								.setPositiveButton(android.R.string.ok, null)
								.show();

					}
					break;
				default:
					break;
				}
				break;

			case SYS_CROP:
				if (mData != null && mData instanceof Uri) {
					aspectx = 1;
					aspecty = 1;
					outputx = 480;
					outputy = 480;
					if (length > 6) {
						aspectx = options[3];
						aspecty = options[4];
						outputx = options[5];
						outputy = options[6];

					}
					final Intent intent = new Intent("com.android.camera.action.CROP");

					if (mData instanceof File) {
						Uri uri = Uri.fromFile((File) mData);

						intent.setDataAndType(uri, "image/*");
					} else {
						intent.setDataAndType((Uri) mData, "image/*");
					}
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", aspectx); // 剪裁图片的宽高比例
					intent.putExtra("aspectY", aspecty);
					intent.putExtra("outputX", outputx);
					intent.putExtra("outputY", outputy);
					intent.putExtra("scale", true); // 缩放比例
					intent.putExtra("noFaceDetection", "true");
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());// 输出图片格式

					try {
						if(mData == null){
							intent.putExtra("return-data", true);
						} else {
							intent.putExtra("return-data", false);
							// The crop is written to a new file from PicUtil.getPhotoFile, and
							// mData now holds that file as a Uri, so the caller receives the
							// cropped copy.
							mData = Uri.fromFile(getPhotoFile(getApplicationContext()));
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									((Uri) mData));// 输出图片的位置
						}
						
						
						startActivityForResult(intent, SYS_CROP);
					} catch (ActivityNotFoundException unfe) {
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.error))
								.setMessage(R.string.photoPickerNotFoundText)
								.setPositiveButton(android.R.string.ok, null)
								.show();
					}

				} else {
					DebugLog.logd("startGetPic data type is not Uri");
					finish();
				}
				break;
			case API:
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK clears mData and finishes without setResult, which the
		// caller sees as a cancel.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA:
				// When the destination file exists, the return value of PicUtil.prepareMyPhoto
				// replaces mData. Otherwise the small bitmap in the "data" extra is saved at
				// quality 100 to a new photo file, and that file becomes mData.
				if (mData != null && ((File) mData).exists()) {
					mData = PicUtil.prepareMyPhoto(this, (File) mData, mAutoRotate);
				} else {
					DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile="+ mData);
					if(data == null){
						DebugLog.loge("Picture", "data null");
						finish();
						return;
					}
					
					Bitmap photo = null;
					try {
						Bundle bundle = data.getExtras();
						photo = (Bitmap) bundle.get("data");
						String file_name = TimeUtil.nowTime() + ".jpg";
						mData = getPhotoFile(this);
						DebugLog.logd("file_name=" + file_name);
						FileOutputStream out = new FileOutputStream((File) mData);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (Exception e) {
						DebugLog.logi(e.toString());
					} finally {
						if (photo != null) {
							photo.recycle();
						}
					}
				}
				break;
			case GALLERY:
				Uri selected = data.getData();
				if (selected == null) {
					DebugLog.loge("Picture", "data null");
					finish();
					return;
				}
				mData = selected;
				break;
			case SYS_CROP://系统裁剪
			case GALLERY_CROP://通过系统画库获取，再系统裁剪
				if (data != null) {
					if (data.getData() != null) {
						mData = data.getData();
					} else { 
						Bundle extras = data.getExtras();
						if (extras != null) {
							// Without an "output" extra the bitmap under "data" is taken. With
							// one, the Uri already in mData, where the cropper was told to write,
							// is kept; a null pick leaves mData unchanged.
							Object output = extras.get("output") == null ? extras
									.getParcelable("data") : mData;
							mData = output == null ? mData : output;
						}
					}
				}
				if (mData == null) {
					DebugLog.loge("Picture", "data null");
					finish();
					return;
				}
				break;
			case CAMERA_CROP:
				// Works as the CAMERA case does, except that mWidth and mHeight, set in
				// startGetPic or restored from saved state, size the photo.
				if(mData != null && ((File) mData).exists()){
					mData = PicUtil.prepareMyPhoto(this, (File) mData, mWidth, mHeight, mAutoRotate);
				} else {
					DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile="+ mData);
					if(data == null){
						DebugLog.loge("Picture", "data null");
						finish();
						return;
					}
					
					Bitmap photo = null;
					try {
						Bundle bundle = data.getExtras();
						photo = (Bitmap) bundle.get("data");
						String file_name = TimeUtil.nowTime() + ".jpg";
						mData = getPhotoFile(this);
						DebugLog.logd("file_name=" + file_name);
						FileOutputStream out = new FileOutputStream((File) mData);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (Exception e) {
						DebugLog.logi(e.toString());
					} finally {
						if (photo != null) {
							photo.recycle();
						}
					}
				}
				break;
			default:
				break;
			}

			// The result is tagged by the runtime type of mData; any other type leaves the intent
			// without extras while still reporting RESULT_OK.
			Intent i = new Intent();

			if (mData instanceof File) {
				Uri uri = Uri.fromFile((File) mData);
				i.putExtra("data_out_type", "data_out_file");
				i.putExtra("data_out", uri);
			} else if (mData instanceof Uri) {
				Uri u = (Uri) mData;
				i.putExtra("data_out_type", "data_out_uri");
				i.putExtra("data_out", u);
			} else if (mData instanceof Bitmap) {
				i.putExtra("data_out_type", "data_out_bitmap");
				i.putExtra("data_out", (Bitmap) mData);
			}

			setResult(RESULT_OK, i);
		} else {
			mData = null;
		}
		DebugLog.logd("Picture", "Picture return.... ");

		super.onActivityResult(requestCode, resultCode, data);
		// The activity finishes after every result, so each launch serves exactly one request.
		finish();
	}
	
	
	private File getPhotoFile(Context context) {
		return PicUtil.getPhotoFile(context);
	}


}
