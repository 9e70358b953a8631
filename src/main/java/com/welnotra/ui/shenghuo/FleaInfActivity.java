/*
 * Shows one flea-market listing received as the serializable "fleaMarket" extra. If the cached
 * user owns the listing, the header button becomes a delete button. After a confirmation dialog, a
 * background task deletes the listing through FleaService, and on success the activity returns "1"
 * and finishes. The small image loads from the server, and tapping it opens the full-size version
 * in ZhaoPianLookActivity.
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
import com.welnotra.service.FleaService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.model.FleaMarket;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;

public class FleaInfActivity extends BaseActivity {
	Button btn_back, btn_edit;
	TextView tv_title, tv_Name, tv_time, tv_schoolName, tv_typeName, tv_price, tv_details, tv_conditions, tv_contactor, tv_phone, tv_qq;
	ImageView tv_state;
	FleaMarket fleaMarket = new FleaMarket();
	AsyncImageView iv_image;
	String[] conditions;// 物品状态
	private BaseDialog mBaseDialog;
	private ACache mCache;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flea_inf);

		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		// Needs the "fleaMarket" extra; every view filled in initDatas reads from this object.
		fleaMarket = (FleaMarket) getIntent().getExtras().getSerializable("fleaMarket");
		conditions = getResources().getStringArray(R.array.conditions);
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		iv_image = (AsyncImageView) findViewById(R.id.iv_image);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_typeName = (TextView) findViewById(R.id.tv_typeName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_state = (ImageView) findViewById(R.id.tv_state);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_conditions = (TextView) findViewById(R.id.tv_conditions);
		tv_contactor = (TextView) findViewById(R.id.tv_contactor);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("物品详情");
		// Ids are compared with equals. For anyone but the owner the button keeps the visibility
		// it already has, so no delete is offered to them.
		if (userAccount.getId().equals(fleaMarket.getUserId())) {
			btn_edit.setVisibility(View.VISIBLE);
			btn_edit.setText("删除");
		}
		tv_Name.setText(fleaMarket.getTitle());
		if (fleaMarket.getImage() == null) {
			iv_image.setImageResource(R.drawable.zanwutupian);
		} else {
			// The address is the base, the owner's id, "/" and the image name; for user 5 and
			// image a.jpg that is the MIN base followed by "5/a.jpg". The MAX base used on tap
			// builds the same path.
			iv_image.setUrl(ServerUrl.FLEAMARKET_IMAGE_ADRESS_MIN + fleaMarket.getUserId() + "/" + fleaMarket.getImage());
			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(ServerUrl.FLEAMARKET_IMAGE_ADRESS_MAX + fleaMarket.getUserId() + "/" + fleaMarket.getImage());
					Intent intent = new Intent(FleaInfActivity.this, ZhaoPianLookActivity.class);
					// The viewer gets a one-item list and starts at index 0.
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", list);
					startActivity(intent);
				}
			});
		}
		tv_time.setText(fleaMarket.getPublishedTime());
		tv_schoolName.setText(fleaMarket.getSchoolName());
		tv_typeName.setText(fleaMarket.getGoods());
		tv_price.setText("￥" + fleaMarket.getPrice());
		// Status 1 gets the read badge and any other status gets the send badge.
		if (fleaMarket.getStatus() == 1) {
			tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_read);
		} else {
			tv_state.setBackgroundResource(R.drawable.bg_msgbox_state_send);
		}
		tv_details.setText(fleaMarket.getDescriptions());
		// Converts the stored condition index back to text using the same array FleaAddActivity
		// picked it from.
		tv_conditions.setText(conditions[fleaMarket.getConditions()]);
		tv_contactor.setText(fleaMarket.getContactor());
		tv_phone.setText(fleaMarket.getPhone());
		tv_qq.setText(fleaMarket.getQq());
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseDialog = BaseDialog.getDialog(FleaInfActivity.this, "删除",
						"是否删除这条宝贝信息", "是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Runs the delete off the main thread, with a loading dialog shown
								// from onPreExecute until onPostExecute.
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
											FleaService fleaService = new FleaService();
											json = fleaService.deleteFleaMarketById(fleaMarket.getId());
											// The server's JSON is turned into a success flag; any
											// exception counts as failure and shows the network
											// error toast.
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
											// Returns the same "1" result string that
											// FleaAddActivity uses after a submit.
											setResult(RESULT_OK, new Intent().putExtra("result", "1"));
											finish();
										} else {
											showCustomToast("网络错误");
										}
									};
								});
							}
						}, "否", new DialogInterface.OnClickListener() {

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
