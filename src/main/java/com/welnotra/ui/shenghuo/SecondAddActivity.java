/*
 * Shows a form for publishing a second-hand book listing, validates it and hands the listing to
 * DongtaiIntentService for upload before finishing with result "1". The category field opens a
 * two-level popup, while binding, condition and photo source share one SimpleListDialog whose
 * callback is routed by itemClickType. A photo is taken or picked through PhotoUtils, shrunk, and
 * its file path kept in `path`. onActivityResult then updates the preview through setPath.
 * loadData reads the form fields, the `state` chosen by the radio group, and the category id
 * `books` set by the popup.
 */
package com.welnotra.ui.shenghuo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.adapter.Categorylist2Adapter;
import com.welnotra.adapter.CategorylistAdapter;
import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.dialog.SimpleListDialog;
import com.welnotra.service.ACache;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.image.ImageBrowserActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.DongtaiIntentService;
import com.welnotra.ui.shenghuo.model.UsedBooks;
import com.welnotra.util.ArraysModel;
import com.welnotra.util.ArraysUtils;
import com.welnotra.util.FileUtils;
import com.welnotra.util.ImageUtils;
import com.welnotra.util.PhotoUtils;
import com.welnotra.util.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 描述：发布二手书页面
 */
public class SecondAddActivity extends BaseActivity  implements RadioGroup.OnCheckedChangeListener,
    SimpleListDialog.onSimpleListItemClickListener{
	private LinearLayout ll_view, layout;
	private ListView rootList, childList;
	private FrameLayout flChild;
	private PopupWindow mPopWin;
	CategorylistAdapter cla;
	Categorylist2Adapter cla2;
    ScrollView sv_view;
	//状态
	RadioGroup menu;
	RadioButton sale_out, buy_in;
	/**
	 * Listing direction sent as the state parameter: 1 for the sale button and 2 for the buy
	 * button; the detail screen shows state 1 with the sale badge.
	 */
	int state = 1;

	//图片路径，标志
	private String mTakePicturePath;
	/**
	 * Local file of the chosen photo; an empty string means no photo, and the image click and
	 * setPath both test for it.
	 */
	String path = "";
	
	AsyncImageView iv_image;
	/**
	 * Positions picked in the bindings and conditions dialogs; they are uploaded as indexes into
	 * those arrays, not as text.
	 */
	int bindingId = 0, conditionId = 0;
	EditText booksId, bookTitle, price, author, press, binding, condition, details, contactor, telephone, qq;
	List<ArraysModel> mArraysModel = new ArrayList<ArraysModel>();
	UserAccount userAccount;
	private ACache mCache;
	/**
	 * Category id taken from the part before the comma of the chosen child entry; loadData parses
	 * it with Long.valueOf.
	 */
	String books = "";
	// 具体书类型
	private List<String> mBooks;
	SimpleListDialog mSimpleListDialog;
	String[] bindings;
	String[] conditions;
	String[] zhaopian_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_add);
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
		sv_view = (ScrollView) findViewById(R.id.sv_view);
		menu = (RadioGroup) findViewById(R.id.menu);
		iv_image = (AsyncImageView) findViewById(R.id.iv_image);
		sale_out = (RadioButton) findViewById(R.id.sale_out);
		buy_in = (RadioButton) findViewById(R.id.buy_in);
		booksId = (EditText) findViewById(R.id.booksId);
		bookTitle = (EditText) findViewById(R.id.bookTitle);
		price = (EditText) findViewById(R.id.price);
		author = (EditText) findViewById(R.id.author);
		press = (EditText) findViewById(R.id.press);
		binding = (EditText) findViewById(R.id.binding);
		condition = (EditText) findViewById(R.id.condition);
		details = (EditText) findViewById(R.id.details);
		contactor = (EditText) findViewById(R.id.contactor);
		telephone = (EditText) findViewById(R.id.telephone);
		qq = (EditText) findViewById(R.id.qq);
	}
	
	@Override
	protected void initDatas() {
		tv_title.setText("发布二手书");
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("完成");
		bindings = getResources().getStringArray(R.array.bindings);
		mArraysModel = ArraysUtils.getAllBook(this);
		conditions = getResources().getStringArray(R.array.conditions);
		menu.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initEvents() {
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a photo already set, tapping opens the browser under request 2, whose
				// result can clear it; otherwise the photo-source dialog is shown.
				if (!path.equals("")) {
					Intent i = new Intent(SecondAddActivity.this, ImageBrowserActivity.class);
		             i.putExtra("path", path); 
					startActivityForResult(i, 2);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
				} else {
					// Must be set before the dialog shows so onItemClick routes the choice to the
					// photo branch.
					itemClickType = 2;
					mSimpleListDialog = new SimpleListDialog(SecondAddActivity.this);
					mSimpleListDialog.setTitle("请选择类型");
					mSimpleListDialog.setTitleLineVisibility(View.GONE);
					mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(SecondAddActivity.this,
							zhaopian_type));
					mSimpleListDialog.setOnSimpleListItemClickListener(SecondAddActivity.this);
					mSimpleListDialog.show();
				}
			}
		});
		booksId.setOnClickListener(new View.OnClickListener() {// 类型
			@Override
			public void onClick(View arg0) {
				showPopupWindow(sv_view.getWidth(), sv_view.getHeight(), booksId);
			}
		});
		binding.setOnClickListener(new View.OnClickListener() {// 装订
			@Override
			public void onClick(View arg0) {
				// Type 0 makes onItemClick store the position in bindingId.
				itemClickType = 0;
				mSimpleListDialog = new SimpleListDialog(SecondAddActivity.this);
				mSimpleListDialog.setTitle("请选择类型");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(SecondAddActivity.this,
						bindings));
				mSimpleListDialog.setOnSimpleListItemClickListener(SecondAddActivity.this);
				mSimpleListDialog.show();
			}
		});
		condition.setOnClickListener(new View.OnClickListener() {// 新旧
			@Override
			public void onClick(View arg0) {
				// Type 1 falls through to the else branch of onItemClick and fills conditionId.
				itemClickType = 1;
				mSimpleListDialog = new SimpleListDialog(SecondAddActivity.this);
				mSimpleListDialog.setTitle("请选择类型");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(
						SecondAddActivity.this, conditions));
				mSimpleListDialog.setOnSimpleListItemClickListener(SecondAddActivity.this);
				mSimpleListDialog.show();
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
	}
	
	/**
	 * 弹出框
	 */
	public void showPopupWindow(int width, int height, EditText tv_text) {
		// Rebuilds the popup and both lists on every call, so a new window and adapters replace
		// the previous ones each time.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		ll_view.getBackground().setAlpha(140);
		cla = new CategorylistAdapter(this, mArraysModel);
		rootList.setAdapter(cla);
		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		childList.setVerticalScrollBarEnabled(false);
		// The child list stays hidden until a root category is tapped.
		flChild.setVisibility(View.INVISIBLE);
		// Width comes from the scroll view, but the height argument is not used; the window fills
		// the parent height.
		mPopWin = new PopupWindow(layout, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set together with the focusable flag, which lets a touch
		// outside close the window.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);
		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The root position picks the ArraysModel whose list feeds the child column.
				mBooks = mArraysModel.get(arg2).getList();
				cla2 = new Categorylist2Adapter(SecondAddActivity.this, mBooks);
				childList.setAdapter(cla2);
				flChild.setVisibility(View.VISIBLE);
			}
		});
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each child entry is "id,name": for "12,Algebra" books becomes "12" and the field
				// shows "Algebra". An entry without a comma throws on index 1.
				books = mBooks.get(arg2).split(",")[0];
				booksId.setText(mBooks.get(arg2).split(",")[1]);
				mPopWin.dismiss();
			}
		});
		// A tap on the dimmed area around the lists closes the popup without changing the
		// selection.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopWin.dismiss();
			}
		});
	}

	/**************************** 选择状态 *********************************/
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.sale_out:
			sale_out.setChecked(true);
			state = 1;
			break;
		case R.id.buy_in:
			buy_in.setChecked(true);
			state = 2;
			break;
		default:
			break;
		}
	}

	int itemClickType = 0;
	@Override
	public void onItemClick(int position) {
		if (itemClickType == 0) {
			bindingId = position;
			binding.setText(bindings[bindingId]);
			return;
		}else if (itemClickType == 2) {
			switch (position) {
			case 0:// 拍照
				// The camera target path is kept so the camera branch of onActivityResult can read
				// the file back.
				mTakePicturePath = PhotoUtils.takePicture(this);
				break;
			case 1:// 从相册选取
				PhotoUtils.selectPhoto(this);
				break;
			}
		}else {
			conditionId = position;
			condition.setText(conditions[conditionId]);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept so the camera result still finds its file when the screen was recreated meanwhile.
		outState.putString("mTakePicturePath", mTakePicturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target saved above before the camera result arrives.
		mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 相册
			// Cancelled or empty picks leave the current photo unchanged.
			if (data == null
					|| resultCode != RESULT_OK
					|| data.getData() == null) {
				return;
			}
			if (!FileUtils.isSdcardExist()) {
				showCustomToast("SD卡不可用,请检查");
				return;
			}
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// Looks up the picked image's file path in the media store through its DATA column.
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
					try {
						// Writes a shrunk copy under a random UUID name, so the gallery original
						// is left untouched; if this throws, path stays on the original file.
						String path1 = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
						ImageUtils.createImageThumbnail(SecondAddActivity.this, path, path1, 800, 80, "");
						path = path1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					setPath();
				}
			}
			break;
		case 1:// 拍照
			if (resultCode != RESULT_OK) {
				return;
			}
			// The camera writes to the file chosen before launch, so the result Intent is not read
			// here.
			path = mTakePicturePath;
			Bitmap mBitmap = BitmapFactory.decodeFile(path);
			// Only large bitmaps are re-encoded, and the output overwrites the same file.
			if (PhotoUtils.bitmapIsLarge(mBitmap)) {
				try {
					ImageUtils.createImageThumbnail(this, path, path, 800, 80, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setPath();
			break;
		case 2:
			try {
				// The browser answers "1" to drop the photo; a null Intent or missing extra throws
				// inside the try and the photo is kept.
				String resu = data.getStringExtra("result");
				if (resu.equals("1")) {
					path = "";
					iv_image.setImageResource(R.drawable.qz_icon_add_photo_normal);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	
	private void loadData() {
		// Category, title and price must be filled, checked in that order; the first empty one
		// shows a message and stops.
		if (StringUtils.isNull(booksId)) {
			showCustomToast("选择图书类型");
			showPopupWindow(sv_view.getWidth(), sv_view.getHeight(), booksId);
			return;
		}
		if (StringUtils.isNull(bookTitle)) {
			showCustomToast("请填写书名");
			bookTitle.requestFocus();
			return;
		}
		if (StringUtils.isNull(price)) {
			showCustomToast("请填写价格");
			price.requestFocus();
			return;
		}
		try {
			UsedBooks usedBooks = new UsedBooks();
			// A missing cached account, a non-numeric price or an unparsable category id throws
			// here, and the catch shows the failure toast instead of sending.
			usedBooks.setUserId(userAccount.getId());// 发布人
			usedBooks.setSchoolId(userAccount.getSchoolId());// 所在院校
			usedBooks.setState(state);// 售卖状态
			usedBooks.setBooksId(Long.valueOf(books));// 图书类型
			usedBooks.setBookTitle(bookTitle.getText().toString());// 具体书名
			usedBooks.setPrice(Double.valueOf(price.getText().toString()));// 书价格
			usedBooks.setAuthor(author.getText().toString());//作者
			usedBooks.setPress(press.getText().toString());// 出版社
			usedBooks.setBinding(bindingId);// 装订
			usedBooks.setConditions(conditionId);// 新旧程度
			usedBooks.setContactor(contactor.getText().toString());// 联系人
			usedBooks.setTelephone(telephone.getText().toString());// 电话号码
			usedBooks.setQq(qq.getText().toString());// qq
			usedBooks.setDetails(details.getText().toString());// 备注
			// With no photo, path is "" and getName() returns "", so the image parameter goes out
			// empty.
			File file = new File(path);// 图片路径
			Intent intent = new Intent(this, DongtaiIntentService.class);
			// Free-text fields, telephone and qq are URL-encoded. The
			// string starts with the user id and a semicolon before the query pairs. The image
			// goes by file name only; the file itself travels through the path extra.
			String url = usedBooks.getUserId()
					+ ";userAccountId=" + usedBooks.getUserId() + "&schoolId="
					+ usedBooks.getSchoolId() + "&state=" + usedBooks.getState()
					+ "&booksId=" + usedBooks.getBooksId() + "&bookTitle="
					+ URLEncoder.encode(usedBooks.getBookTitle()) + "&price="
					+ usedBooks.getPrice() + "&author="
					+ URLEncoder.encode(usedBooks.getAuthor())+ "&press="
					+ URLEncoder.encode(usedBooks.getPress()) + "&binding="
					+ usedBooks.getBinding() + "&conditions="
					+ usedBooks.getConditions() + "&contactor="
					+ URLEncoder.encode(usedBooks.getContactor()) + "&telephone="
					+ URLEncoder.encode(usedBooks.getTelephone()) + "&qq="
					+ URLEncoder.encode(usedBooks.getQq()) + "&details="
					+ URLEncoder.encode(usedBooks.getDetails()) + "&image="
					+ file.getName();
			intent.putExtra("url", url);
			intent.putExtra("port", 7880);
			// The full local path goes separately so the service can read the file itself.
			intent.putExtra("path", path);
			startService(intent);
			// Finishes right after starting the service, so the upload runs without this screen;
			// the caller receives result "1".
			returnResult("1");
		} catch (Exception e) {
			showCustomToast("发布失败");
		}
	}
	
	public void returnResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 图片处理
	 */
	public void setPath() {
		// Without a photo the placeholder stays; otherwise the file is decoded and cut to a
		// centred 100 square for the preview only, while path keeps the full file.
		if (!path.equals("")) {
			Bitmap mBitmap = ImageUtils.getBitmapByPath(path);
			mBitmap = ImageUtils.centerSquareScaleBitmap(mBitmap, 100);//图片压缩
			iv_image.setImageBitmap(mBitmap);
		}
	}
}
