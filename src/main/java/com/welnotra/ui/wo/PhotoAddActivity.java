/*
 * Lets the user attach one photo and a caption, hands the upload to a background service, then
 * closes with a result. Tapping the image opens the source-choice dialog when no photo is set, or
 * the image browser when one is. onItemClick starts a camera or gallery request, and
 * onActivityResult turns its outcome into the path field. path is the one piece of shared state:
 * empty means no photo, and loadData refuses to publish until it holds a file.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.dialog.SimpleListDialog;
import com.welnotra.service.ACache;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.image.ImageBrowserActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.DongtaiIntentService;
import com.welnotra.ui.wo.model.Photo;
import com.welnotra.util.FileUtils;
import com.welnotra.util.ImageUtils;
import com.welnotra.util.PhotoUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

public class PhotoAddActivity extends BaseActivity implements
		SimpleListDialog.onSimpleListItemClickListener {
	
	private ACache mCache;
	UserAccount userAccount;
	String[] zhaopian_type;
	EditText et_content;
	private ImageView iv_image;
	SimpleListDialog mSimpleListDialog;
	/**
	 * The empty string, not null, marks "no photo", and every check here compares against it.
	 */
	String path = "";
	/**
	 * Set when the camera is launched so request 1 knows which file was written; the result Intent
	 * is not read for it.
	 */
	private String mTakePicturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_add);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
		zhaopian_type = getResources().getStringArray(R.array.zhaopian_type);
	}

	@Override
	protected void initViews() {
		et_content = (EditText) findViewById(R.id.et_content);
		iv_image = (ImageView) findViewById(R.id.iv_image);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("发布照片");
		btn_edit.setText("完成");
		btn_edit.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initEvents() {
		iv_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A chosen photo opens in the browser under request 2, whose result may remove it;
				// only an empty path offers the source dialog.
				if(path.length()>0){
					Intent i =new Intent(PhotoAddActivity.this, ImageBrowserActivity.class);
					i.putExtra("path", path);
					startActivityForResult(i, 2);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
				}else{
					mSimpleListDialog = new SimpleListDialog(PhotoAddActivity.this);
					mSimpleListDialog.setTitle("请选择类型");
					mSimpleListDialog.setTitleLineVisibility(View.GONE);
					mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(PhotoAddActivity.this,
							zhaopian_type));
					mSimpleListDialog.setOnSimpleListItemClickListener(PhotoAddActivity.this);
					mSimpleListDialog.show();
				}
				
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Request 0 carries a content URI, and its file path is resolved through the media
			// store's DATA column.
			if (data != null && resultCode == RESULT_OK && data.getData() != null) {
				if(!FileUtils.isSdcardExist()){
					showCustomToast("SD卡不可用,请检查");
					break;
				}
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
						try {
							// The picked file is reduced into a newly named JPEG under
							// PhotoUtils.IMAGE_PATH, so the gallery file is not overwritten. If
							// that throws, path keeps the original file, which is still displayed.
							String thumbPath=PhotoUtils.IMAGE_PATH+UUID.randomUUID().toString()+".jpg";
							ImageUtils.createImageThumbnail(PhotoAddActivity.this, path, thumbPath, 800,80, "");
							path = thumbPath;
						} catch (Exception e) {
							e.printStackTrace();
						}
						setPath();
					}
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				path = mTakePicturePath;
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// Camera output is reduced in place, overwriting the captured file, and only when
				// PhotoUtils judges the bitmap large.
				if (PhotoUtils.bitmapIsLarge(bitmap)) {
					try {
						ImageUtils.createImageThumbnail(PhotoAddActivity.this, path, path, 800,80, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setPath();
			}
			break;
		case 2:
			try {
				// A result of "1" means the photo was removed, so path is reset and the
				// placeholder returns. A missing Intent or extra lands in the empty catch and
				// leaves the photo as it is.
				String result = data.getStringExtra("result");
				if(result.equals("1")){
					path="";
					iv_image.setImageResource(R.drawable.qz_icon_add_photo_normal);
				}
			} catch (Exception e) {
				
			}
			
			break;
		}
	}
	public void setPath() {
		if(!(path.equals(""))){
			// The preview is centre-cropped to a square with size argument 100, whatever the
			// file's own dimensions.
			Bitmap bitmap = ImageUtils.centerSquareScaleBitmap(ImageUtils.getBitmapByPath(path), 100);
			iv_image.setImageBitmap(bitmap);
		}
	}
	private void loadData() {
		if(path.equals("")){
			showCustomToast("必须上传照片");
		}else{
			try {
				Photo photo=new Photo();
				photo.setContent(et_content.getText().toString());
				photo.setUserAccountId(userAccount.getId());
				
				//开启服务发送动态
	            Intent intent = new Intent(this, DongtaiIntentService.class);
	            File file=new File(path);
	            //第一个       1动态 2照片
	            String url="2;"+userAccount.getId()+";id="+userAccount.getId()+"&imageHeadAdress="+file.getName()+"&content="+URLEncoder.encode(et_content.getText().toString());
	            intent.putExtra("url", url);
	            intent.putExtra("port", 7883);
	            intent.putExtra("path", path);
	            startService(intent); 
	            
	            // The activity finishes with "1" as soon as the service starts, before any upload
	            // runs, so the caller learns only that publishing was queued.
	            returnResult("1");
			} catch (Exception e) {
				showCustomToast("发布失败");
			}
			
		}
	}

	public void returnResult(String result) {
		Intent intent=new Intent();
		System.out.println();
		intent.putExtra("result", result);
		setResult(RESULT_OK,intent);
		finish();
	}


	@Override
	public void onItemClick(int position) {
		// Positions follow the zhaopian_type array: 0 launches the camera and 1 the gallery.
		switch (position) {
		case 0:
			mTakePicturePath = PhotoUtils.takePicture(PhotoAddActivity.this);
			break;
		case 1:
			PhotoUtils.selectPhoto(PhotoAddActivity.this);
			break;
		default:
			break;
		}
	}
	
}
