/*
 * Base fragment that opens the Picture activity to take or pick an image and passes the result to
 * the subclass through onGetPictureEnd. startGetPic saves the caller's code from options[0], adds
 * the output target and the options to the intent, and always launches under request code 2222.
 * onActivityResult maps 2222 back to the saved code. The saved code is kept across recreation by
 * onSaveInstanceState and onCreate.
 */
package com.welnotra.xmpp.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnotra.xmpp.activity.BaseFragment;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.PicUtil;

import java.io.File;

public abstract class PictureFragment extends BaseFragment implements OnGetPictureListener {

	private static final String SAVE_REQUESTCODE = "save_mRequestCode";

	/**
	 * Caller's own code, taken from options[0]. It is what onGetPictureEnd receives, because the
	 * activity itself is always started with 2222. It defaults to 0.
	 */
	private int mRequestCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			mRequestCode = savedInstanceState.getInt(SAVE_REQUESTCODE);
		}
	}

	protected void startGetPic(Object outputObj, final int... options) {
		DebugLog.logd("Picture","PictureActivity startGetPic....");
		// At least two options are required. With fewer, nothing is launched and no callback ever
		// fires.
		if (options.length < 2) {
			DebugLog.logd("startGetPic  options's length error");
			return;
		}
		mRequestCode = options[0];
		Intent intent = new Intent(getActivity(), Picture.class);
		// A File becomes a file Uri tagged DATA_OUT_FILE, and a Uri is tagged DATA_OUT_URI. Any
		// other non-null object puts a null DATA_OUT and no type extra.
		if (outputObj != null) {
			Uri outputUri = null;
			if (outputObj instanceof File) {
				outputUri = Uri.fromFile((File) outputObj);
				intent.putExtra(PictureInterface.DATA_OUT_TYPE,
						PictureInterface.DATA_OUT_FILE);
			} else if (outputObj instanceof Uri) {
				outputUri = (Uri) outputObj;
				intent.putExtra(PictureInterface.DATA_OUT_TYPE,
						PictureInterface.DATA_OUT_URI);
			}
			intent.putExtra(PictureInterface.DATA_OUT, outputUri);
		}
		// The whole options array, options[0] included, is forwarded to the picture activity.
		intent.putExtra(PictureInterface.DATA_OPTIONS, options);
		startActivityForResult(intent, 2222);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_REQUESTCODE, mRequestCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		Object object = null;
		switch (requestCode) {
		case 2222:
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					// A successful result with no data still ends the request, with a null
					// picture, just as a cancelled one does.
					onGetPictureEnd(mRequestCode, null);
					return;
				} else {
					String outputType = data
							.getStringExtra(PictureInterface.DATA_OUT_TYPE);
					// The type read here is the one echoed back in the result, not the one sent. A
					// file type turns the returned Uri's path back into a File, and anything else
					// passes the parcelable through unchanged.
					if (outputType != null
							&& outputType
									.endsWith(PictureInterface.DATA_OUT_FILE)) {
						Uri uri = data
								.getParcelableExtra(PictureInterface.DATA_OUT);
						object = new File(uri.getPath());
					} else {
						object = data
								.getParcelableExtra(PictureInterface.DATA_OUT);
					}
					onGetPictureEnd(mRequestCode, object);
				}
			} else {
				onGetPictureEnd(mRequestCode, null);
			}
			break;

		default:
			break;
		}
		DebugLog.logd("Picture","PictureActivity return onActivityResult resultCode="
				+ resultCode + object);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected File getPhotoFile(Context context) {
		return PicUtil.getPhotoFile(context);
	}
}
