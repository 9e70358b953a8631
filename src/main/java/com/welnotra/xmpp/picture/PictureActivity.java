package com.welnotra.xmpp.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.PicUtil;

import java.io.File;

/**
 * @brief Abstract class to get image
 */
public abstract class PictureActivity extends BaseActivity  implements OnGetPictureListener{
	/**
	 * The caller's own code from options[0]. The nested activity always uses 2222, so this value
	 * maps the result back. It is saved across recreation.
	 */
	private int mRequestCode;
	private final static String SAVE_REQUESTCODE = "save_mRequestCode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			mRequestCode = savedInstanceState.getInt(SAVE_REQUESTCODE);
		}
	}
	
	/**
	 * @brief Start getting image
	 * @param data
	 *            the data passed by onGetPictureEnd,different type( Bitmap or streamFile or Uri) can be a avatar
	 * @param auto_rotate
	 *            auto rotate the photo
	 * @param options
	 *            the options to get image 
	 */
	protected void startGetPic(Object data, boolean auto_rotate, int... options) {

		DebugLog.logd("Picture", "PictureActivity startGetPic....");
		// With fewer than 2 options nothing is started and onGetPictureEnd is never called.
		if (options.length < 2) {
			DebugLog.logd("startGetPic  options's length error");
		} else {
			mRequestCode = options[0];
			Intent intent = new Intent(this, Picture.class);
			// Data that is neither File nor Uri sends a null "data_out" with no type, so Picture
			// treats it as no target.
			if(data != null){
				Uri uri = null;
				if (data instanceof File) {
					uri = Uri.fromFile((File) data);
					intent.putExtra("data_out_type", "data_out_file");
				} else if (data instanceof Uri) {
					uri = (Uri) data;
					intent.putExtra("data_out_type", "data_out_uri");
				}
				intent.putExtra("data_out", uri);
			}
			intent.putExtra("auto_rotate", auto_rotate);
			intent.putExtra("data_options", options);
			startActivityForResult(intent, 2222);
		}
	}

	/**
	 * @brief Start getting image
	 * @param data
	 *            the data passed by onGetPictureEnd,different type( Bitmap or streamFile or Uri) can be a avatar
	 * @param options
	 *            the options to get image 
	 */
	protected void startGetPic(Object data, int... options) {

		// Auto-rotate defaults to true.
		startGetPic(data, true, options);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
			outState.putInt(SAVE_REQUESTCODE, mRequestCode);
			super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Object result = null;
		switch(requestCode){
		
		// Cancel, or OK with a null Intent, reports null. A file type becomes a File again;
		// otherwise the parcelable, a Uri or Bitmap, is passed as is.
		case 2222:
			if (resultCode == RESULT_OK) {
				if(data == null){
					onGetPictureEnd(mRequestCode, null);
					return;
				}
				String type = data.getStringExtra("data_out_type");
				if (type != null && type.endsWith("data_out_file")) {
					Uri uri = (Uri) data.getParcelableExtra("data_out");
					result = new File(uri.getPath());
				} else {
					result = data.getParcelableExtra("data_out");
				}
				
				onGetPictureEnd(mRequestCode, result);
			} else {
				result = null;
				onGetPictureEnd(mRequestCode, result);
			}
			break;
		default:
				break;
		}
		DebugLog.logd("Picture", "PictureActivity return onActivityResult resultCode=" + resultCode + result);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected File getPhotoFile(Context context) {
		return PicUtil.getPhotoFile(context);
	}

}
