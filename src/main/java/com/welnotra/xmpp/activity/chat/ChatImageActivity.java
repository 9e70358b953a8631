/*
 * Full-screen, zoomable viewer for a chat image. startForImageView passes a type and a path as
 * Intent extras, and onCreate reads them back. Received images are loaded asynchronously through
 * ImageLoader behind a progress dialog, while sent images are decoded straight from the local
 * file. A PhotoViewAttacher wraps the ImageView and is refreshed after each image is set.
 * saveToPhone copies the displayed image into the MediaStore gallery, and onDestroy releases the
 * attacher and dialog so late loader callbacks find them null.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welnotra.ui.R;
import com.welnotra.xmpp.ImageLoadConfigFactory;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.tool.ToastUtil;
import com.welnotra.xmpp.util.PicUtil;
import com.welnotra.xmpp.util.TimeUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ChatImageActivity extends BaseActivity implements View.OnClickListener{
	private String messageType;
	public static final String TYPE_SEND= "send";
	public static final String TYPE_RECEIVE = "receive";
	private ImageView imageView;
	private Button btn_back;
	private String path;
	private PhotoViewAttacher mAttacher;
	private boolean isEventImage = false;
	private ProgressDialog dialog;
	private File fromFile;
	private File toFile;
	private String[] items;
	
	/**
	 * The type should be TYPE_SEND or TYPE_RECEIVE; any other value matches neither branch in
	 * onCreate, so no image is shown.
	 */
	public static void startForImageView(Activity laucher,String type,String url){
		Intent intent = new Intent(laucher, ChatImageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("path", url);
		laucher.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chatimage);
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		messageType = extras.getString("type");
		path = extras.getString("path");
		
		Log.i("TIME", "path"+path);
		
		// Event images keep their path unchanged and are loaded as given, not through
		// PicUtil.getChatLargeImage.
		isEventImage = getIntent().hasExtra("from") &&
				getIntent().getStringExtra("from").equals("event");
		// received chat images are shown in their original size, stored under a "_orig" name
		if (TYPE_RECEIVE.equals(messageType) && !getIntent().hasExtra("from")){
			// For "dir/img.jpg" this yields prefix "dir/img" and postfix ".jpg", giving
			// "dir/img_orig.jpg". The path must contain a dot, since lastIndexOf returns -1
			// otherwise and substring then throws.
			String postfix = path.substring(path.lastIndexOf('.'));
			String prefix = path.substring(0,path.lastIndexOf('.'));
			path = prefix + "_orig" + postfix;
		}
		imageView = (ImageView) this.findViewById(R.id.picImageView);
		btn_back = (Button) findViewById(R.id.image_cancel);
		btn_back.setOnClickListener(this);
		mAttacher = new PhotoViewAttacher(imageView);
		
		items = new String[] {getString(R.string.savetomobile),getString(R.string.cancel)};
		if (TYPE_RECEIVE.equals(messageType)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loaddataing));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The loaded URI is the raw path for event images, or the large-image form of the path
			// for chat images.
			ImageLoader.getInstance().displayImage(isEventImage?path:PicUtil.getChatLargeImage(path), imageView,
					ImageLoadConfigFactory.CHAT_IMAGE, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Failure closes the dialog before the toast, so the user is not left
							// behind a non-cancelable spinner.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(ChatImageActivity.this, getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The load finishes asynchronously, so it is skipped if the activity
							// is already finishing.
							if (!isFinishing() && imageView != null) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								if (mAttacher != null) {
									// The attacher must recompute its zoom and scale once the
									// ImageView holds the new bitmap.
									mAttacher.update();
									if (imageUri.contains(".gif")) {
										ImageLoader.getInstance().getDiscCache().get(PicUtil.getChatLargeImage(imageUri));
									}
								}
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
						
					});
		} else if (TYPE_SEND.equals(messageType)) {
			// decodeFile returns null when the file is missing or cannot be decoded, which leads
			// to the not-found message.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				mAttacher.update();
			} else {
				ToastUtil.showMessage(this, getString(R.string.photoPickerNotFoundText));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * External storage must be mounted. The source is the loader's disk-cache file for received
	 * images, or the local file for sent ones. insertImage copies it into the gallery under a
	 * timestamped name, and the returned URI is broadcast for media scanning. Any exception is
	 * reported as a save failure.
	 */
	private void saveToPhone() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showMessage(this, getString(R.string.nosdcard));
			return;
		}
		if (TYPE_RECEIVE.equals(messageType)) {
			fromFile = ImageLoader.getInstance().getDiscCache().get(PicUtil.getChatLargeImage(path));
		} else if (TYPE_SEND.equals(messageType)) {
			fromFile = new File(path);
		}
		if (!fromFile.exists()) {
			ToastUtil.showMessage(this, getString(R.string.savepicfail));
			return;
		}
		try {
			ContentResolver cr = getContentResolver();
			String url = MediaStore.Images.Media.insertImage(cr, fromFile.getAbsolutePath(), "pellezo_" + TimeUtil.nowTime() + ".jpg", "");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse(url)));
			ToastUtil.showMessage(this, getString(R.string.savepicsuccess));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(this, getString(R.string.savepicfail));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result comes back, the viewer closes.
		finish();
	}

	public void insertImage(Bitmap bmp, String name) {
		 
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), bmp, name, "");
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private Handler redrawHandler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
		}
	};
	
	private DrawThread drawThread = new DrawThread();
	
	public class DrawThread extends Thread {

		/**
		 * Cleared by onDestroy through setRun(false) before the thread reference is dropped.
		 */
		private boolean isRun = true;
		
		@Override
		public void run() {
			
		}
		
		// only starts the thread once; later calls are ignored
		@Override
		public synchronized void start() {
			if (getState() == State.NEW) {
				super.start();
			}
		}
		
		public boolean isRun() {
			return isRun;
		}

		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		private boolean pause = false;

		public boolean isPause() {
			return pause;
		}

		public void setPause(boolean pause) {
			this.pause = pause;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the attacher after cleanup makes the mAttacher null check in onLoadingComplete
		// skip update if a load ends after destruction.
		mAttacher.cleanup();
		mAttacher = null;
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		if (drawThread != null) {
			drawThread.setRun(false);
			drawThread = null;
		}
		if (redrawHandler != null) {
			redrawHandler = null;
		}
	}
	
}
