/*
 * Builds and submits a new flea-market listing. The form has a category picked from a two-level
 * popup, title, price, an item condition, contact fields, a sale/buy choice and an optional photo
 * from the camera or the gallery. Picks from the two list dialogs share one onItemClick callback,
 * which reads itemClickType to decide which list was shown. The chosen photo lives in path and the
 * chosen category id in goodsId until the finish button calls loadData. loadData validates the
 * form, packs every field into a query string for DongtaiIntentService, then returns "1" to the
 * caller and finishes without waiting for the service.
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
import com.welnotra.ui.shenghuo.model.FleaMarket;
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

public class FleaAddActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		SimpleListDialog.onSimpleListItemClickListener {
	/**
	 * Top-level categories; each entry's getList() holds strings of the form "id,name", split
	 * apart in the child-list click handler.
	 */
	List<ArraysModel> mArraysModel = new ArrayList<ArraysModel>();
	/**
	 * File path of the current photo; empty means no photo, which makes the image click offer a
	 * source instead of opening the browser and makes setPath do nothing.
	 */
	String path = "";
	EditText et_goodsId, et_fleaTitle, et_price, et_details, et_contactor, et_telephone, et_qq, et_condition;
	RadioButton sale_out, buy_in;
	RadioGroup menu;
	AsyncImageView iv_image;
	ScrollView sv_view;
	/**
	 * 1 when sale_out is checked and 2 when buy_in is checked, set in onCheckedChanged;
	 * FleaInfActivity shows one badge for 1 and another for anything else.
	 */
	int status = 1;
	/**
	 * Stays empty until a child category is tapped; loadData checks the visible et_goodsId text,
	 * then parses this with Long.valueOf.
	 */
	String goodsId = "", zhaopian_type[];
	/**
	 * Index into conditions as picked in the dialog; FleaInfActivity indexes the same array
	 * resource with it.
	 */
	int conditionId = 0;// 物品状态
	UserAccount userAccount;
	private ACache mCache;
	SimpleListDialog mSimpleListDialog;
	/**
	 * Set just before each dialog is shown: 0 means the conditions list, 1 means the photo-source
	 * list.
	 */
	int itemClickType = 0;
	String[] conditions; // 物品状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flea_add);

		// inits must run first, because the popup and the dialogs rely on its category list,
		// cached account and photo-type strings, and initDatas attaches the listener to the menu
		// found by initViews.
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {

		mArraysModel = ArraysUtils.getAllGoods(this);
		mCache = ACache.get(this);
		// The cached account supplies the user id and school id that loadData puts into the
		// listing.
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
		zhaopian_type = getResources().getStringArray(R.array.zhaopian_type);
	}

	@Override
	protected void initViews() {
		iv_image = (AsyncImageView) findViewById(R.id.iv_image);
		sv_view = (ScrollView) findViewById(R.id.sv_view);
		menu = (RadioGroup) findViewById(R.id.menu);
		sale_out = (RadioButton) findViewById(R.id.sale_out);
		buy_in = (RadioButton) findViewById(R.id.buy_in);
		et_goodsId = (EditText) findViewById(R.id.et_goodsId);
		et_fleaTitle = (EditText) findViewById(R.id.et_fleaTitle);
		et_price = (EditText) findViewById(R.id.et_price);
		et_condition = (EditText) findViewById(R.id.et_condition);
		et_details = (EditText) findViewById(R.id.et_details);
		et_contactor = (EditText) findViewById(R.id.et_contactor);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_qq = (EditText) findViewById(R.id.et_qq);

	}

	@Override
	protected void initDatas() {
		tv_title.setText("发布二手物品");
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("完成");
		menu.setOnCheckedChangeListener(this);
		conditions = getResources().getStringArray(R.array.conditions);
	}

	@Override
	protected void initEvents() {
		iv_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a photo already chosen, open the browser with request code 2, so that a
				// returned "1" clears the photo in onActivityResult.
				if (path.length() > 0) {
					Intent i = new Intent(FleaAddActivity.this, ImageBrowserActivity.class);
					i.putExtra("path", path);
					startActivityForResult(i, 2);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
				} else {
					itemClickType = 1;
					mSimpleListDialog = new SimpleListDialog(FleaAddActivity.this);
					mSimpleListDialog.setTitle("请选择类型");
					mSimpleListDialog.setTitleLineVisibility(View.GONE);
					mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(FleaAddActivity.this,
							zhaopian_type));
					mSimpleListDialog.setOnSimpleListItemClickListener(FleaAddActivity.this);
					mSimpleListDialog.show();
				}
			}
		});
		et_goodsId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup takes the scroll view's width and drops down below this field.
				showPopupWindow(sv_view.getWidth(), sv_view.getHeight(), et_goodsId);
			}
		});

		et_condition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickType = 0;
				mSimpleListDialog = new SimpleListDialog(FleaAddActivity.this);
				mSimpleListDialog.setTitle("请选择类型");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(FleaAddActivity.this,
						conditions));
				mSimpleListDialog.setOnSimpleListItemClickListener(FleaAddActivity.this);
				mSimpleListDialog.show();
			}
		});

		// 提交
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		// Position is an index into whichever array the last dialog showed, so itemClickType must
		// match that dialog.
		if (itemClickType == 0) {
			conditionId = position;
			et_condition.setText(conditions[position]);
		} else if (itemClickType == 1) {
			switch (position) {
			case 0:// 拍照
				// The returned path is kept so that request code 1 in onActivityResult can find
				// the camera file.
				mTakePicturePath = PhotoUtils.takePicture(this);
				break;
			case 1://从相册获取
				PhotoUtils.selectPhoto(this);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.sale_out:
			sale_out.setChecked(true);
			status = 1;
			break;
		case R.id.buy_in:
			buy_in.setChecked(true);
			status = 2;
			break;
		}
	}

	private LinearLayout layout, ll_view;
	private ListView rootList;
	CategorylistAdapter cla;
	Categorylist2Adapter cla2;
	private ListView childList;
	private FrameLayout flChild;
	private PopupWindow mPopWin;
	private List<String> mBooks;

	/**
	 * 弹出分类选择
	 */
	public void showPopupWindow(int width, int height, EditText tv_text) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_category, null);
		ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		rootList.setVerticalScrollBarEnabled(false);
		// An alpha of 140 out of 255 makes the backing panel partly see-through.
		ll_view.getBackground().setAlpha(140);
		cla = new CategorylistAdapter(this, mArraysModel);
		rootList.setAdapter(cla);

		// 第二层分类
		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		childList.setVerticalScrollBarEnabled(false);
		flChild.setVisibility(View.INVISIBLE);

		// The popup is focusable, and the non-null background drawable set next lets it close on
		// an outside touch or the back key.
		mPopWin = new PopupWindow(layout, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_text, 5, 1);

		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field so the child click handler reads the list of the root row tapped
				// last.
				mBooks = mArraysModel.get(position).getList();
				cla2 = new Categorylist2Adapter(FleaAddActivity.this, mBooks);
				childList.setAdapter(cla2);
				flChild.setVisibility(View.VISIBLE);
			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For an entry "12,Books", goodsId becomes "12" and the field shows "Books".
				goodsId = mBooks.get(position).split(",")[0];
				et_goodsId.setText(mBooks.get(position).split(",")[1]);
				mPopWin.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
	}

	/**
	 * Checks category, title and price in that order and stops at the first empty one with a toast
	 * and focus, or by reopening the popup. An exception while building, such as Double.valueOf on
	 * a price like "abc", shows the failure toast and leaves the activity open.
	 */
	private void loadData() {
		if (StringUtils.isNull(et_goodsId)) {
			showCustomToast("选择宝贝类型");
			showPopupWindow(sv_view.getWidth(), sv_view.getHeight(), et_goodsId);
		} else if (StringUtils.isNull(et_fleaTitle)) {
			showCustomToast("请填写宝贝的名字");
			et_fleaTitle.requestFocus();
		} else if (StringUtils.isNull(et_price)) {
			showCustomToast("请填写价格");
			et_price.requestFocus();
		} else {
			try {
				FleaMarket fleaMarket = new FleaMarket();
				fleaMarket.setUserId(userAccount.getId());
				fleaMarket.setSchoolId(userAccount.getSchoolId());
				fleaMarket.setStatus(status);
				fleaMarket.setSalesId(Long.valueOf(goodsId));
				fleaMarket.setTitle(et_fleaTitle.getText().toString());
				fleaMarket.setPrice(Double.valueOf(et_price.getText().toString()));
				fleaMarket.setConditions(conditionId);
				fleaMarket.setContactor(et_contactor.getText().toString());
				fleaMarket.setPhone(et_telephone.getText().toString());
				fleaMarket.setQq(et_qq.getText().toString());
				fleaMarket.setDescriptions(et_details.getText().toString());
				// Only the file name goes into the query as image; the full path travels
				// separately in the path extra.
				File file = new File(path);
				Intent intent = new Intent(FleaAddActivity.this, DongtaiIntentService.class);
				// The format is the user id, then ";", then the query. For example, user 5 in
				// school 3 selling gives "5;userAccountId=5&schoolId=3&status=1&...". Title,
				// contactor, phone, qq and descriptions are URL-encoded.
				String url = fleaMarket.getUserId() + ";userAccountId=" + fleaMarket.getUserId()
						+ "&schoolId="+ fleaMarket.getSchoolId() + "&status=" + fleaMarket.getStatus()
						+ "&salesId=" + fleaMarket.getSalesId() + "&title="
						+ URLEncoder.encode(fleaMarket.getTitle()) + "&price="
						+ fleaMarket.getPrice() + "&conditions=" + fleaMarket.getConditions()
						+ "&contactor=" + URLEncoder.encode(fleaMarket.getContactor()) + "&phone="
						+ URLEncoder.encode(fleaMarket.getPhone()) + "&qq=" + URLEncoder.encode(fleaMarket.getQq())
						+ "&descriptions="
						+ URLEncoder.encode(fleaMarket.getDescriptions()) + "&image="
						+ file.getName();
				// The service gets the encoded query, the number 7881 under "port" and the local
				// image path; this activity then returns "1" at once, so it never learns whether
				// the upload worked.
				intent.putExtra("url", url);
				intent.putExtra("port", 7881);
				intent.putExtra("path", path);
				startService(intent);
				returnResult("1");
			} catch (Exception e) {
				showCustomToast("发布失败");
			}
		}
	}

	/**
	 * Returns RESULT_OK with the given result string under "result" and closes this screen.
	 */
	public void returnResult(String result) {
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putExtra("result", result);
		// 设置返回数据
		this.setResult(RESULT_OK, intent);
		// 关闭Activity
		this.finish();
	}

	private String mTakePicturePath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept so the camera result still finds its file when the screen was recreated meanwhile.
		outState.putString("mTakePicturePath", mTakePicturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera file path saved in onSaveInstanceState.
		mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 reads an image Uri from the returned data, code 1 uses the file saved in
		// mTakePicturePath, and code 2 handles the image browser's answer.
		switch (requestCode) {
		case 0:
			if (data != null && resultCode == RESULT_OK && data.getData() != null) {
				if (!FileUtils.isSdcardExist()) {
					showCustomToast("SD卡不可用,请检查");
					break;
				}
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Looks up the file system path of the picked image through the DATA column.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
						try {
							// The thumbnail goes to a new randomly named file under
							// PhotoUtils.IMAGE_PATH, so the picked file itself is not rewritten;
							// if creating it throws, path keeps the original file.
							String path2 = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
							ImageUtils.createImageThumbnail(this, path, path2, 800, 80, "");
							path = path2;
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
				// A large camera image is recompressed in place, writing over the same file.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if(PhotoUtils.bitmapIsLarge(bitmap)){
					try {
						ImageUtils.createImageThumbnail(this, path, path, 800, 80, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setPath();
			}
			break;
		case 2:
			// If the browser returns no data or no result, the exception is swallowed and the
			// photo stays.
			try {
				String result = data.getStringExtra("result");
				if (result.equals("1")) {
					path = "";
					iv_image.setImageResource(R.drawable.qz_icon_add_photo_normal);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Shows a 100-pixel center-square preview of path, and only when a photo is set.
	 */
	public void setPath() {
		if (!path.equals("")) {
			Bitmap bitmap = ImageUtils.getBitmapByPath(path);
			bitmap = ImageUtils.centerSquareScaleBitmap(bitmap, 100);
			iv_image.setImageBitmap(bitmap);
		}
	}
}
