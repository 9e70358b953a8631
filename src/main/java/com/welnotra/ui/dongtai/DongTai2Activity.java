/*
 * Shows a paged list of Trends fetched from TrendsService for the cached user account, with
 * pull-to-refresh and a tappable footer that loads the next page. A pull or a call to update runs
 * onRefresh, which fetches page 1 and rebuilds both the list and the adapter. Each footer tap
 * fetches the next page and appends it to the current list. Both paths are AsyncTasks that store
 * the raw response in the shared json field in the background and parse it on the UI thread. Both
 * also share pageNo, the number of the last page requested.
 */
package com.welnotra.ui.dongtai;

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
import com.welnotra.ui.release.model.Trends;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DongTai2Activity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	private LinearLayout layout_bar;
	private MoMoRefreshListView lv_list;
	/**
	 * Backing data for the adapter; onRefresh swaps in a new list, while footer paging appends to
	 * whichever list is current.
	 */
	private List<Trends> list = new ArrayList<Trends>();
	ZuiXinAdapter zuiXinAdapter;
	UserAccount userAccount;
	/**
	 * Last page number requested: set to 1 by a refresh, raised by one per footer tap and lowered
	 * again if that tap's request fails.
	 */
	int pageNo = 1;
	private View mFooter;
	private LinearLayout mLlfooter;
	/**
	 * Raw server response, written in doInBackground and parsed in onPostExecute of the same task.
	 */
	String json = "";
	private ACache mCache;
	private ImageView mIvLoading;
	private TextView mTvLoading;
	private Animation mLoadingAnimation;
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dongtai_1);

		// inits must run before initDatas, since the adapter and the first refresh read
		// userAccount, and initViews before it, since lv_list must exist.
		inits();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		mCache = ACache.get(this);
		// Read from ACache under the key userAccount; its id goes into every request and adapter
		// below.
		userAccount = (UserAccount) mCache.getAsObject("userAccount");

		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
	}

	@Override
	protected void initViews() {
		layout_bar = (LinearLayout) findViewById(R.id.layout_bar);
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);// 去掉滚动条
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		lv_list.addFooterView(mFooter, null, true);
		
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);

	}

	@Override
	protected void initDatas() {
		// The adapter starts on the empty list, and the first successful refresh replaces both the
		// list and the adapter.
		zuiXinAdapter = new ZuiXinAdapter(this, list, userAccount.getId());
		lv_list.setAdapter(zuiXinAdapter);
		update();

		layout_bar.setVisibility(View.GONE);
	}

	/**
	 * Starts the list's manual refresh; used on creation and again by onActivityResult when a
	 * child returns result 1.
	 */
	public void update() {
		lv_list.onManualRefresh();
	}

	@Override
	protected void initEvents() {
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
						Boolean result = null;

						try {
							// 服务器
							pageNo++;
							TrendsService trendsService = new TrendsService();
							json = trendsService.getGuanzhuDongtaiByUserId(
									pageNo + "", userAccount.getId() + "");
							// 解析
							result = BaseService.getBooleanByResult(json);

						} catch (Exception e) {
							result = false;
						}
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);

						if (result) {
							try {

								JSONArray jsonArray = new JSONObject(json)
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
								// An empty page hides the footer and shows a no-data toast, so the
								// footer offers no further paging; a non-empty page keeps it
								// visible and redraws the existing adapter.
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
							// Runs after a parse error too, so the spinner started in onPreExecute
							// stops in every case.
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
	
	/**
	 * Shows the spinner image with the given text and starts the loading animation; nothing
	 * happens when the spinner view was not found.
	 */
	private void startLoading(String title) { // 显示加载中
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}
	
	/**
	 * Stops and hides the spinner and restores the footer prompt text.
	 */
	private void refreshCommentTitle() {// 停止加载动画
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);

		mTvLoading.setText("点击加载下一页");
	}

	@Override
	public void onCancel() {
		// Hands task cleanup to the base class and then ends the list's refresh state.
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = null;

				try {
					// 服务器
					pageNo = 1;
					TrendsService trendsService = new TrendsService();
					json = trendsService.getGuanzhuDongtaiByUserId(pageNo + "",
							userAccount.getId() + "");
					// 解析
					result = BaseService.getBooleanByResult(json);

				} catch (Exception e) {
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					try {

						JSONArray jsonArray = new JSONObject(json)
								.getJSONArray("resultData");
						// A fresh list and adapter replace the old ones, so rows appended by
						// earlier footer taps are dropped.
						list = new ArrayList<Trends>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							Trends trends = new Trends();
							trends = (Trends) BaseService.fromJsonToJava(jo2,
									trends.getClass());

							list.add(trends);
						}
						// The footer is shown even when the first page is empty.
						mLlfooter.setVisibility(View.VISIBLE);
						zuiXinAdapter = new ZuiXinAdapter(
								DongTai2Activity.this, list,
								userAccount.getId());
						lv_list.setAdapter(zuiXinAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showCustomToast("网络错误");
				}
				// Ends the refresh state on success, parse error and network failure alike.
				lv_list.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception, including a null data intent or a missing result extra, is ignored and
		// leaves the list unchanged.
		try {
			if (data.getStringExtra("result").equals("1")) {
				update();// 更新ListView
			}
		} catch (Exception e) {
		}
	}
}
