/*
 * Lists a user's posts in a pull-to-refresh list, fetched page by page from TrendsService for the
 * userId passed in the starting Intent. A refresh, started by the list view or by update, resets
 * to page 1 and replaces both the list and the adapter. Tapping the footer fetches the next page
 * and appends it. Both paths run an AsyncTask registered through putAsyncTask, which writes the
 * reply into the json field in doInBackground and parses it in onPostExecute, so pageNo and json
 * are shared by both tasks. Returning from the compose screen with result "1" starts another
 * refresh.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotra.dialog.FlippingLoadingDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.TrendsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.adapter.ZuiXinAdapter;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.ReleaseShuoShuoActivity;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FabuDongtaiActivity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	private MoMoRefreshListView lv_list;

	ZuiXinAdapter zuiXinAdapter;
	protected FlippingLoadingDialog mLoadingDialog;

	/**
	 * Backing list for zuiXinAdapter. A refresh swaps in a new list, and load-more appends to
	 * whichever list the field holds at that moment, which is the one the current adapter was
	 * built with.
	 */
	private List<Trends> list = new ArrayList<Trends>();
	/**
	 * Number of the page last requested: set to 1 by a refresh and raised by one on each footer
	 * tap.
	 */
	int pageNo = 1;
	/**
	 * Raw server reply, written in doInBackground and read in onPostExecute of the same task.
	 */
	String json = "";
	UserAccount userAccount;
	private ACache mCache;

	String userId = "";
	String name = "";

	// 加载更多相关
	private View mFooter;
	private LinearLayout mLlfooter;
	private TextView mTvLoading;
	private ImageView mIvLoading;
	private Animation mLoadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fabu_dongtai);
		this.inits();
		this.initHead();
		this.initViews();
		this.initDatas();
		this.initEvents();
	}

	/**
	 * Reads userId and name from the Intent extras set by the launching screen; either one is null
	 * when its extra is absent.
	 */
	@Override
	protected void inits() {
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		userId = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("name");

	}

	@Override
	protected void initViews() {
		lv_list = (MoMoRefreshListView) this.findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(FabuDongtaiActivity.this).inflate(
				R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		lv_list.addFooterView(mFooter, null, true);

		// The loading text and spinner are looked up in the activity's content view, not in the
		// inflated footer.
		mTvLoading = (TextView) this.findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) this.findViewById(R.id.header_feed_iv_loading);

	}

	@Override
	protected void initDatas() {
		// When name is absent, the title falls back and the edit button is shown. When name is
		// given, the button is shown only for the exact value "我的", which is what FabuActivity
		// sends.
		if (name != null) {
			tv_title.setText(name + "说说");
			if(name.equals("我的")){
				btn_edit.setVisibility(View.VISIBLE);
			}
		} else {
			tv_title.setText("说说");
			btn_edit.setVisibility(View.VISIBLE);
		}
		// Built over the still-empty list, so the list view has an adapter before the first
		// refresh result arrives.
		zuiXinAdapter = new ZuiXinAdapter(this, list,
				userAccount.getId());
		lv_list.setAdapter(zuiXinAdapter);
		update();
	}

	/**
	 * Triggers the list view's manual refresh. This activity registered itself as that view's
	 * OnRefreshListener in initViews.
	 */
	public void update() {
		lv_list.onManualRefresh();
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FabuDongtaiActivity.this,
						ReleaseShuoShuoActivity.class);
				// onActivityResult here does not check request code 1; any returned result whose
				// "result" extra is "1" triggers a refresh.
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.fade_out);
			}
		});

		mLlfooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						startLoading("加载中...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Raised before the request, so after a refresh (pageNo 1) the first
							// tap fetches page 2 and the second tap fetches page 3.
							pageNo++;
							TrendsService trendsService = new TrendsService();
							json = trendsService.getDongtaiByTrends(pageNo + "",
									"", userId, "","3");
							// True only when BaseService judges the reply successful. Any
							// exception, including a network failure, becomes false and takes the
							// failure branch below.
							return BaseService.getBooleanByResult(json);

						} catch (Exception e) {
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								JSONArray jsonArray = (new JSONObject(json))
										.getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo2 = (JSONObject) jsonArray
											.get(i);
									Trends trends = new Trends();
									trends = (Trends) BaseService
											.fromJsonToJava(jo2,
													trends.getClass());
									list.add(trends);
								}
								// An empty page hides the footer, so no further page can be
								// requested until a successful refresh shows it again.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
									zuiXinAdapter.notifyDataSetChanged();
								} else {
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Stops the spinner started in onPreExecute and restores the footer
							// text, whether or not parsing succeeded.
							refreshCommentTitle();
						} else {
							// The failed page is asked for again on the next tap.
							pageNo--;
							refreshCommentTitle();
							showCustomToast("网络错误");
						}

					}
				});

			}
		});
	}

	private void startLoading(String title) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	private void refreshCommentTitle() {
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}

	@Override
	public void onCancel() {
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Reset here rather than on completion, so even a failed refresh leaves pageNo
					// at 1 and the next footer tap asks for page 2.
					pageNo = 1;
					TrendsService trendsService = new TrendsService();
					json = trendsService.getDongtaiByTrends(pageNo + "", "",
							userId, "","3");
					return BaseService.getBooleanByResult(json);

				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						JSONArray jsonArray = (new JSONObject(json))
								.getJSONArray("resultData");
						// A fresh list and a fresh adapter replace the old ones. Rows from earlier
						// pages are dropped, and later appends go into this new list.
						list = new ArrayList<Trends>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							Trends trends = new Trends();
							trends = (Trends) BaseService.fromJsonToJava(jo2,
									trends.getClass());
							list.add(trends);
						}
						// After a successful refresh the footer is always shown, even when the
						// first page came back empty.
						mLlfooter.setVisibility(View.VISIBLE);
						zuiXinAdapter = new ZuiXinAdapter(
								FabuDongtaiActivity.this, list,
								userAccount.getId());
						lv_list.setAdapter(zuiXinAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCustomToast("网络错误");
				}
				// Ends the list view's refresh state after success, failure and parse errors
				// alike.
				lv_list.onRefreshComplete();
			}
		});
	}

	/**
	 * A return without data, or without the "result" extra, raises an exception that is swallowed,
	 * so the list stays as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (data.getStringExtra("result").equals("1")) {
				update();
			}
		} catch (Exception e) {
			return;
		}
	}
}
