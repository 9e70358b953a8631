/*
 * Shows one second-hand book listing passed in as a serialized UsedBooks extra, and lets its
 * publisher delete it. The binding and condition values are indexes into the same string arrays
 * the publishing form uses. Ownership is decided by comparing the cached account id with the
 * listing's user id, which reveals the delete button. Deletion asks for confirmation, calls
 * SecondService in a background task, and on success returns result "1" and closes.
 */
package com.welnotra.ui.shenghuo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.dialog.BaseDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.SecondService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.model.UsedBooks;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;

/**
 * 描述：二手书的具体信息
 */
public class SecondInfActivity extends BaseActivity {
	TextView tv_bookName, tv_time, tv_schoolName, tv_typeName, tv_price, tv_details, tv_author, tv_binding, tv_conditions, tv_contactor, tv_telephone, tv_qq;
	ImageView tv_state;
	AsyncImageView iv_image;
	Button btn_back, btn_edit;
	TextView tv_title;
	UsedBooks usedBooks = new UsedBooks();
	UserAccount userAccount;
	String[] conditions,bindings;
	private ACache mCache;
	private BaseDialog mBaseDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_inf);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}
	
	@Override
	protected void inits() {
		// The caller must put a UsedBooks under "usedBooks"; without extras this line throws
		// before any view is set up.
		usedBooks = (UsedBooks) getIntent().getExtras().getSerializable("usedBooks");
		conditions = getResources().getStringArray(R.array.conditions);
		bindings = getResources().getStringArray(R.array.bindings);
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}
	
	@Override
	protected void initViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		iv_image = (AsyncImageView) findViewById(R.id.iv_image);
		tv_bookName = (TextView) findViewById(R.id.tv_bookName);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_typeName = (TextView) findViewById(R.id.tv_typeName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_state = (ImageView) findViewById(R.id.tv_state);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_binding = (TextView) findViewById(R.id.tv_binding);
		tv_conditions = (TextView) findViewById(R.id.tv_conditions);
		tv_contactor = (TextView) findViewById(R.id.tv_contactor);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("二手书详情");
		// Only the publisher sees the button, relabelled as delete; it is hidden for everyone
		// else.
		if (userAccount.getId().equals(usedBooks.getUserId())) {
			btn_edit.setVisibility(Button.VISIBLE);
			btn_edit.setText("删除");
		}
		tv_bookName.setText(usedBooks.getBookTitle());
		tv_time.setText(usedBooks.getPublishedTime());
		tv_schoolName.setText(usedBooks.getSchoolName());
		tv_typeName.setText(usedBooks.getSpecificBook());
		tv_price.setText("￥"+usedBooks.getPrice());
		if (usedBooks.getState() == 1) {// 售出
			tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_read);
		} else {// 求购
			tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_send);
		}
		tv_details.setText(usedBooks.getDetails());
		tv_author.setText(usedBooks.getAuthor());
		// The stored index selects the label, so an index beyond the array length throws here.
		tv_binding.setText(bindings[usedBooks.getBinding()]);
		tv_conditions.setText(conditions[usedBooks.getConditions()]);
		tv_contactor.setText(usedBooks.getContactor());
		tv_telephone.setText(usedBooks.getTelephone());
		tv_qq.setText(usedBooks.getQq());
		if (usedBooks.getImage() == null) {// 没有图片时
			iv_image.setImageResource(R.drawable.zanwutupian);
		} else {
			// A listing without an image name shows the placeholder; with one, the small-image
			// base plus user id and file name forms the thumbnail URL, and a tap opens the
			// large-image URL as a one-item list starting at position 0.
			iv_image.setUrl(ServerUrl.USEDBOOKS_IMAGE_ADRESS_MIN + usedBooks.getUserId() + "/" + usedBooks.getImage());
			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(ServerUrl.USEDBOOKS_IMAGE_ADRESS_MAX + usedBooks.getUserId() + "/" + usedBooks.getImage());
					Intent intent = new Intent(SecondInfActivity.this, ZhaoPianLookActivity.class);
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", arrayList);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseDialog = BaseDialog.getDialog(SecondInfActivity.this, "删除", "是否删除这条二手书信息", "是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The server call runs off the main thread; the loading dialog covers it
						// from onPreExecute until onPostExecute.
						putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
							String json = "";
							protected void onPreExecute() {
								super.onPreExecute();
								showLoadingDialog("正在提交,请稍后...");
							};
							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									SecondService secondService = new SecondService();
									json = secondService.deleteUsedBooksById(usedBooks.getId());
									// The reply is read as a boolean, and any exception counts as
									// failure and shows a network error toast.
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
								if (result) {
									showCustomToast("删除成功");
									// Returns result "1" so the calling screen can drop or reload
									// the deleted entry.
									setResult(RESULT_OK, new Intent().putExtra("result", "1"));
									finish();
								} else {
									showCustomToast("网络错误");
								}
							}
						});
					}
				}, 
				"否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mBaseDialog.show();
			}
		});
	}
}
