/*
 * Shows the cached account's profile and lets the user change the head photo, name, signature,
 * school, college, enrollment year and length of study. Name and signature go to
 * ProfileNameActivity, after which this screen re-reads the cached account. School and college
 * come back from pickers, while year and length come from in-place list dialogs. Those four
 * choices are staged in fieldName, fieldId and fieldValue and sent by LoadData, and a new head
 * photo goes through updateZhaopian. Each successful change writes the UserAccount back to ACache
 * under "userAccount", the key inits reads.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.dialog.SimpleListDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.RegisterService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.school.CollegeTypeActivity;
import com.welnotra.ui.wo.service.UpdateZhaoPianThread;
import com.welnotra.util.FileUtils;
import com.welnotra.util.PhotoUtils;

public class ProfileActivity extends BaseActivity implements SimpleListDialog.onSimpleListItemClickListener{
	
	private ACache mCache;
	/**
	 * Read from ACache in inits, then mutated and written back after each successful change.
	 */
	UserAccount userAccount;

	private RelativeLayout rl_head; 
	private RelativeLayout rl_name; 
	private RelativeLayout rl_gxqm; 
	private RelativeLayout rl_school; 
	private RelativeLayout rl_college; 
	private RelativeLayout rl_grade; 
	private RelativeLayout rl_xuezhi; 
	
	private AsyncImageView iv_headImage;
	private TextView tv_name;
	private TextView tv_accountNum;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_constellation;
	private TextView tv_personalitySignature;
	
	private TextView tv_schoolName;
	private TextView tv_collegeName;
	private TextView tv_grade;
	private TextView tv_xuezhi;
	private String[] mGrades;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Filled when the camera starts so request 1 can find the captured file.
	 */
	private String mTakePicturePath = "";
	
	/**
	 * The staged change for LoadData: fieldName is the server field, fieldId the value sent and
	 * fieldValue the display text. For grade and xuezhi the chosen text itself is sent, and
	 * fieldValue is not used.
	 */
	private String fieldName="";
	private String fieldId="";
	private String fieldValue="";
	private String[] zhaopian_type;
	/**
	 * Set by each dialog opener before showing, because all three dialogs share one onItemClick,
	 * which must know which list a position refers to.
	 */
	private int diaLogTyoe=0;//对话框类型  0 入学时间  1 学制   2 照片
	private String[] mXuezhis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_profile);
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
		rl_head = (RelativeLayout) findViewById(R.id.rl_head); 
		rl_name = (RelativeLayout) findViewById(R.id.rl_name); 
		rl_gxqm = (RelativeLayout) findViewById(R.id.rl_gxqm); 
		rl_school = (RelativeLayout) findViewById(R.id.rl_school); 
		rl_college = (RelativeLayout) findViewById(R.id.rl_college); 
		rl_grade = (RelativeLayout) findViewById(R.id.rl_grade); 
		rl_xuezhi = (RelativeLayout) findViewById(R.id.rl_xuezhi); 
		

		iv_headImage = (AsyncImageView) findViewById(R.id.iv_headImage);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_accountNum = (TextView) findViewById(R.id.tv_accountNum);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_personalitySignature = (TextView) findViewById(R.id.tv_personalitySignature);
		

		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_collegeName = (TextView) findViewById(R.id.tv_collegeName);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_xuezhi = (TextView) findViewById(R.id.tv_xuezhi);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("个人信息");
		
		// 设置头像图片
		iv_headImage.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ userAccount.getImageHeadAdress());
		tv_name.setText(userAccount.getName());
		tv_accountNum.setText(userAccount.getAccountNum() + "");
		// A sex code of 0 shows the first label, and any other value shows the second.
		if (userAccount.getSex() == 0)
			tv_sex.setText("男");
		else
			tv_sex.setText("女");
		tv_age.setText(userAccount.getAge());
		tv_constellation.setText(userAccount.getConstellation());
		tv_personalitySignature.setText(userAccount.getPersonalitySignature());
		
		tv_schoolName.setText(userAccount.getSchoolName());
		tv_collegeName.setText(userAccount.getCollegeName());
		tv_grade.setText(userAccount.getGrade());
		tv_xuezhi.setText(userAccount.getXuezhi());
	}

	@Override
	public void initEvents() {
		rl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diaLogTyoe=2;
				mSimpleListDialog = new SimpleListDialog(ProfileActivity.this);
				mSimpleListDialog.setTitle("请选择类型");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(ProfileActivity.this,
						zhaopian_type));
				mSimpleListDialog.setOnSimpleListItemClickListener(ProfileActivity.this);
				mSimpleListDialog.show();
			}
				
		});
		rl_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, ProfileNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				// The name and signature rows open the same screen and differ only in the type
				// extra (0 or 1) and the request code (5 or 6).
				startActivityForResult(intent, 5);
			}
		});
		rl_gxqm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, ProfileNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 6);
				
			}
		});
		rl_school.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, ProvinceActivity.class);
				startActivityForResult(intent, 8);
			}
		});
		rl_college.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, CollegeTypeActivity.class);
				startActivityForResult(intent, 7);
			}
		});
		rl_grade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diaLogTyoe=0;
				// The array is loaded on each open and kept in a field so onItemClick can map the
				// clicked position back to its text.
				mGrades = getResources().getStringArray(R.array.time_year);
				mSimpleListDialog = new SimpleListDialog(ProfileActivity.this);
				mSimpleListDialog.setTitle("选择入学时间");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(ProfileActivity.this,
						mGrades));
				mSimpleListDialog.setOnSimpleListItemClickListener(ProfileActivity.this);
				mSimpleListDialog.show();
			}
		});
		rl_xuezhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diaLogTyoe=1;
				mXuezhis = getResources().getStringArray(R.array.xuezhis);
				mSimpleListDialog = new SimpleListDialog(ProfileActivity.this);
				mSimpleListDialog.setTitle("学制几年");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(ProfileActivity.this,
						mXuezhis));
				mSimpleListDialog.setOnSimpleListItemClickListener(ProfileActivity.this);
				mSimpleListDialog.show();
			}
		});
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A gallery pick with a usable content URI is resolved to a file path through the
			// media store.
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
						String path = cursor.getString(column_index);
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						// A large image goes to cropping and this branch stops, so nothing is
						// uploaded until an image returns on another request. A smaller image is
						// shown and uploaded at once.
						if (PhotoUtils.bitmapIsLarge(bitmap)) {
							PhotoUtils.cropPhoto(this, ProfileActivity.this, path);
							break;
						}
						iv_headImage.setImageBitmap(bitmap);
						updateZhaopian(userAccount.getId(), path);
					}
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				String path = mTakePicturePath;

				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (PhotoUtils.bitmapIsLarge(bitmap)) {
					PhotoUtils.cropPhoto(this, ProfileActivity.this, path);
					break;
				}
				iv_headImage.setImageBitmap(bitmap);
				updateZhaopian(userAccount.getId(), path);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Request 2 expects an image file path in the "path" extra and uploads only if
				// that file decodes to a bitmap.
				String path = data.getStringExtra("path");
				if (path != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						iv_headImage.setImageBitmap(bitmap);
						updateZhaopian(userAccount.getId(), path);
					}
				}

			}
			break;
		case 5:
			try {
				// The result Intent is ignored: the cached account is re-read and both name and
				// signature are refreshed, whichever one was edited. A null cache entry lands in
				// the empty catch.
				userAccount = (UserAccount) mCache.getAsObject("userAccount");
				tv_name.setText(userAccount.getName());
				tv_personalitySignature.setText(userAccount.getPersonalitySignature());
			} catch (Exception e1) {
			}
			break;
		case 6:
			try {
				userAccount = (UserAccount) mCache.getAsObject("userAccount");
				tv_name.setText(userAccount.getName());
				tv_personalitySignature.setText(userAccount.getPersonalitySignature());
			} catch (Exception e1) {
			}
			break;
		case 7:
			try {
				// A cancelled picker leaves data null, so reading the extra throws, the catch
				// absorbs it and nothing is submitted. The college picker returns its id under
				// "id", and the school picker uses "schoolId".
				fieldValue=data.getStringExtra("collegeName");
				fieldId=data.getStringExtra("id");
				fieldName="collegeId";
				LoadData();
			} catch (Exception e1) {
			}
			break;
		case 8:
			try {
				fieldValue=data.getStringExtra("schoolName");
				fieldId=data.getStringExtra("schoolId");
				fieldName="schoolId";
				LoadData();
			} catch (Exception e1) {
			}
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void LoadData() {
		// The background step reads fieldName, fieldId and userAccount when it runs, and
		// onPostExecute reads the staged fields again when it finishes. Restaging them in between
		// would mix two changes.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			String json = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交,请稍后...");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					RegisterService registerService =new RegisterService();
					json=registerService.updateUserInfo(fieldName,fieldId,userAccount.getId());
					// Success is decided by BaseService.getBooleanByResult on the raw response,
					// and any exception counts as failure.
					return BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result){
					showCustomToast("修改成功");
					if(fieldName.equals("collegeId")){
						tv_collegeName.setText(fieldValue);
						// fieldId must be a decimal string here; for example "1203" becomes the
						// long 1203 stored as collegeId.
						userAccount.setCollegeId(Long.valueOf(fieldId));
						userAccount.setCollegeName(fieldValue);
					}
					else if(fieldName.equals("schoolId")){
						tv_schoolName.setText(fieldValue);
						userAccount.setSchoolId(Long.valueOf(fieldId));
						userAccount.setSchoolName(fieldValue);
					}
					else if(fieldName.equals("grade")){
						userAccount.setGrade(fieldId);
					}
					else if(fieldName.equals("xuezhi")){
						userAccount.setXuezhi(fieldId);
					}
					// Persisting here keeps the next inits, and the cache refresh on requests 5
					// and 6, in step with the change.
					mCache.put("userAccount", userAccount);
				}else{
					showCustomToast("网络错误");
				}
			}
			
		});
	}

	@Override
	public void onItemClick(int position) {
		if(diaLogTyoe==0){
			// The label changes before the server answers. position indexes the array loaded when
			// this dialog opened.
			tv_grade.setText(mGrades[position]);
			fieldId=mGrades[position];
			fieldName="grade";
			LoadData();
		}
		else if(diaLogTyoe==1){
			tv_xuezhi.setText(mXuezhis[position]);
			fieldId=mXuezhis[position];
			fieldName="xuezhi";
			LoadData();
		}
		else if(diaLogTyoe==2){
			// Positions follow zhaopian_type: 0 starts the camera and 1 the gallery.
			switch (position) {
			case 0:
				mTakePicturePath = PhotoUtils.takePicture(ProfileActivity.this);
				break;
			case 1:
				PhotoUtils.selectPhoto(ProfileActivity.this);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Uploads the image at path for the cached account and passes its current head address along.
	 * The boolean reports only whether starting UpdateZhaoPianThread threw. For example, path
	 * /sdcard/img/abc.jpg leaves abc.jpg as the new cached address.
	 */
	private void updateZhaopian(final Long userId,final String path) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			String json = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交,请稍后...");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					UpdateZhaoPianThread updateZhaoPianThread=new UpdateZhaoPianThread();
					updateZhaoPianThread.startThread(ProfileActivity.this,path,userAccount.getId(),userAccount.getImageHeadAdress());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result){
					showCustomToast("修改成功");
					// The cached head address becomes the file name the upload sent, as the server keeps it.
					userAccount.setImageHeadAdress(path.substring(path.lastIndexOf("/") + 1));
					mCache.put("userAccount", userAccount);
				}else{
					showCustomToast("网络错误");
				}
			}

		});
	}
}
