/*
 * Lists the current account's FleaMarket entries in a pull-to-refresh list, fetched page by page
 * from FleaService using the id of the UserAccount read from ACache. The flow matches
 * FabuDongtaiActivity: onRefresh resets to page 1 and reloads, and a footer tap fetches the next
 * page and appends it. Both tasks share the pageNo and json fields between their background and UI
 * steps. Unlike that screen, one list and one adapter live for the whole activity, because a
 * refresh clears the list in place and notifies the adapter. Returning from FleaAddActivity with
 * request code 1 and result "1" reloads the list.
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

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.FleaService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.FleaAddActivity;
import com.welnotra.ui.shenghuo.adapter.FleaAdapter;
import com.welnotra.ui.shenghuo.model.FleaMarket;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FabuFleaActivity extends BaseActivity implements
MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	private MoMoRefreshListView lv_list;
	FleaAdapter adapter;
	/**
	 * The only backing list for the adapter. It is cleared and refilled in place, never replaced,
	 * so the adapter built in initDatas keeps pointing at current data.
	 */
	private List<FleaMarket> mFleaMarket = new ArrayList<FleaMarket>();
	UserAccount userAccount;
	/**
	 * One service instance serves every request made from this screen.
	 */
	FleaService fleaService = new FleaService();
	int pageNo = 1;
	String json = "";
	private ACache mCache;
	// 加载更多相关
	private View mFooter;
	private LinearLayout mLlfooter;
	private TextView mTvLoading;
	private ImageView mIvLoading;
	private Animation mLoadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wo_fabu_jiangzuo);
		this.inits();
		this.initHead();
		this.initViews();
		this.initDatas();
		this.initEvents();
	}

	/**
	 * No Intent extras are read here; every query uses this cached account's id.
	 */
	protected void inits() {
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	};

	@Override
	protected void initViews() {

		lv_list = (MoMoRefreshListView) this.findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(FabuFleaActivity.this).inflate(
				R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		lv_list.addFooterView(mFooter, null, true);

		// Looked up in the activity layout rather than the footer; startLoading does nothing when
		// the spinner view is not found.
		mTvLoading = (TextView) this.findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) this.findViewById(R.id.header_feed_iv_loading);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("我的跳骚市场");
		// The edit button is always shown here and opens FleaAddActivity.
		btn_edit.setVisibility(View.VISIBLE);

		// Created over the empty list before update, so refresh results need only
		// notifyDataSetChanged.
		adapter = new FleaAdapter(this, mFleaMarket);
		lv_list.setAdapter(adapter);
		update();

	}

	public void update() {
		lv_list.onManualRefresh();

	}

	@Override
	protected void initEvents() {		
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FabuFleaActivity.this, FleaAddActivity.class);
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
							// tap asks for page 2; the service takes the page as an int here.
							pageNo++;
							json = fleaService.getFleaMarketByUserId(""+userAccount.getId(), pageNo);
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
									FleaMarket fleaMarket = new FleaMarket();
									fleaMarket = (FleaMarket) BaseService
											.fromJsonToJava(jo2,
													fleaMarket.getClass());
									mFleaMarket.add(fleaMarket);
								}
								// An empty page hides the footer, and only a refresh that returns
								// rows shows it again.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
								} else {
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
								// Called whether or not the page added any rows.
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Stops the spinner from onPreExecute and restores the footer text
							// after both success and parse errors.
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
					// Set inside the background step, so even a failed refresh leaves the next
					// footer tap requesting page 2.
					pageNo = 1;
					json = fleaService.getFleaMarketByUserId(""+userAccount.getId(), pageNo);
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
						// Cleared only after resultData was read as an array, so a reply without a
						// readable array keeps the old rows on screen.
						mFleaMarket.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							FleaMarket fleaMarket = new FleaMarket();
							fleaMarket = (FleaMarket) BaseService
									.fromJsonToJava(jo2, fleaMarket.getClass());
							mFleaMarket.add(fleaMarket);
						}
						// Unlike FabuDongtaiActivity, an empty first page hides the footer here.
						if (jsonArray.length() > 0) {
							mLlfooter.setVisibility(View.VISIBLE);
						} else {
							mLlfooter.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCustomToast("网络错误");
				}
				// Ends the list view's refresh state on every path, including failure and parse
				// errors.
				lv_list.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the one used by the edit button, is handled. A return without data
		// or without the "result" extra throws, and the exception is ignored.
		switch (requestCode) {
		case 1:
			try {
				if (data.getStringExtra("result").equals("1")) {
					update();
				}
			} catch (Exception e) {

			}
			break;

		default:
			break;
		}
	}

}
