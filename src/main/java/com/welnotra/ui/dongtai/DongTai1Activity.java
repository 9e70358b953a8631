/*
 * Shows a paged feed of Trends records in a pull-to-refresh list, filtered by school, college and
 * sex chosen from three title-bar popups. Each filter change ends in update, which asks the list
 * for a manual refresh. onRefresh reloads page 1 in the background and installs a fresh list and
 * ZuiXinAdapter, while the footer click loads the next page and appends it to that same list. Both
 * requests share the pageNo, json and filter fields, and the UserAccount read from ACache must be
 * present before initDatas and the filter setters use it. Choices that need another screen are
 * started through the parent DongTaiMainActivity and come back via onChildActivityResult.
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

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.TrendsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.adapter.DongTai1PopTab;
import com.welnotra.ui.dongtai.adapter.ZuiXinAdapter;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.ui.school.CollegeTypeActivity;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DongTai1Activity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	private MoMoRefreshListView lv_list;
	private LinearLayout mLlfooter;
	private View mFooter;
	private TextView mTvLoading;
	private Animation mLoadingAnimation;
	private ImageView mIvLoading;
	ZuiXinAdapter zuiXinAdapter;
	private List<Trends> list = new ArrayList<Trends>();
	/**
	 * Last page loaded; reset to 1 by every refresh.
	 */
	int pageNo = 1;
	/**
	 * Raw response written by doInBackground and parsed by onPostExecute of the same task.
	 */
	String json = "";
	UserAccount userAccount;// 用户信息
	private ACache mCache;
	String userId = "";
	String name = "";
	private String schoolId = "";
	private String collegeId = ""; // 专业id
	/**
	 * Sex filter sent with every request: "3" pairs with the unfiltered label, "0" with male and
	 * "1" with female.
	 */
	private String sex = "3";

	/** 弹窗选项卡对象. */
	DongTai1PopTab popupWindowTab = new DongTai1PopTab();

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dongtai_1);
		// inits must run first, because initDatas reads userAccount, which inits loads from the
		// cache.
		inits();
		initTitle();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
		// Without a userId extra the request carries an empty user id.
		userId = getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : "";
		name = getIntent().getStringExtra("name");
	};

	/**
	 * 初始化界面控件，即findViewById
	 * */
	@Override
	protected void initViews() {
		lv_list = (MoMoRefreshListView) this.findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		// This footer row is the load-more control; the click on its ll_footer is wired in
		// initEvents.
		lv_list.addFooterView(mFooter, null, true);
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
	};

	/**
	 * 初始化数据，从网络获取数据，填入View控件
	 * */
	@Override
	protected void initDatas() {
		zuiXinAdapter = new ZuiXinAdapter(this, list, userAccount.getId());
		lv_list.setAdapter(zuiXinAdapter);
		update();
	}

	public void update() {
		lv_list.onManualRefresh();
	}

	/**
	 * Position 0 clears the school filter and 1 uses the viewer's own school id. Any later
	 * position opens ProvinceActivity with request code 2; it does not refresh here, because the
	 * refresh happens when the chosen school returns in onChildActivityResult.
	 */
	public void setTitleLeft(int value) {
		if (value == 0) {
			schoolId = "";
			tv_title_left.setText("学校");
			update();
		} else if (value == 1) {
			schoolId = "" + userAccount.getSchoolId();
			tv_title_left.setText("本校");
			update();
		} else {
			DongTaiMainActivity mainActivity = (DongTaiMainActivity) this
					.getParent();
			Intent i = new Intent(mainActivity, ProvinceActivity.class);
			mainActivity.startActivityForResult(i, 2);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/**
	 * Same scheme for colleges, using CollegeTypeActivity and request code 3, which
	 * onChildActivityResult handles.
	 */
	public void setTitleCenter(int value) {
		if (value == 0) {
			collegeId = "";
			tv_title_center.setText("专业");
			update();
		} else if (value == 1) {
			collegeId = "" + userAccount.getCollegeId();
			tv_title_center.setText("本专业");
			update();
		} else {
			DongTaiMainActivity mainActivity = (DongTaiMainActivity) this
					.getParent();
			Intent i = new Intent(mainActivity, CollegeTypeActivity.class);
			mainActivity.startActivityForResult(i, 3);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/**
	 * Unlike the other two setters, every position refreshes at once, since each choice is a final
	 * value; any position above 1 maps to female.
	 */
	public void setTitleRigth(int value) {
		if (value == 0) {
			sex = "3";
			tv_title_rigth.setText("性别");
		} else if (value == 1) {
			sex = "0";
			tv_title_rigth.setText("男");
		} else {
			sex = "1";
			tv_title_rigth.setText("女");
		}
		update();
	}

	@Override
	protected void initEvents() {
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showLeftPopupWindow(tv_title_left,
						DongTai1Activity.this);
			}
		});

		tv_title_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showCenterPopupWindow(tv_title_center,
						DongTai1Activity.this);
			}
		});

		tv_title_rigth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showRigthPopupWindow(tv_title_rigth,
						DongTai1Activity.this);
			}
		});

		mLlfooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page is fetched off the UI thread. Its rows are appended to list, the
				// same object the current adapter holds, so notifyDataSetChanged is enough to show
				// them.
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						startLoading("加载中...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean flag = false;
						try {
							// pageNo is raised before the request and lowered again on failure.
							// Only onRefresh resets it to 1.
							pageNo++;
							TrendsService trendsService = new TrendsService();
							json = trendsService
									.getDongtaiByTrends(pageNo + "", schoolId,
											userId, collegeId, sex);
							flag = BaseService.getBooleanByResult(json);
						} catch (Exception e) {
							flag = false;
						}
						return flag;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONObject(json)
										.getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo2 = (JSONObject) jsonArray
											.get(i);
									Trends trends = new Trends();
									Trends trends1 = (Trends) BaseService
											.fromJsonToJava(jo2,
													trends.getClass());
									list.add(trends1);
								}
								// An empty page hides the footer.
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
							// Example: after a refresh pageNo is 1, so a click requests page 2. On
							// failure it drops back to 1, so the next click asks for page 2 again.
							refreshCommentTitle();
						} else {
							pageNo--;
							refreshCommentTitle();
							showCustomToast("网络错误");
						}
					}
				});
			}
		});
	};

	/**
	 * 开始加载
	 * 
	 * @param title
	 */
	private void startLoading(String title) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	/**
	 * 刷新title
	 */
	private void refreshCommentTitle() {
		// Undoes startLoading and restores the next-page prompt. It runs after every load-more
		// attempt, whether it succeeded or not.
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
				boolean flag = false;
				try {
					// A refresh always restarts paging, so a following footer click asks for page
					// 2.
					pageNo = 1;
					TrendsService trendsService = new TrendsService();
					json = trendsService.getDongtaiByTrends(pageNo + "",
							schoolId, userId, collegeId, sex);
					flag = BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					flag = false;
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONObject(json)
								.getJSONArray("resultData");
						// The list and the adapter are replaced together, so the footer path,
						// which appends to list, keeps adding to what the visible adapter shows.
						list = new ArrayList<Trends>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							Trends trends = new Trends();
							Trends trends1 = (Trends) BaseService
									.fromJsonToJava(jo2, trends.getClass());
							list.add(trends1);
						}
						mLlfooter.setVisibility(View.VISIBLE);
						zuiXinAdapter = new ZuiXinAdapter(
								DongTai1Activity.this, list,
								userAccount.getId());
						lv_list.setAdapter(zuiXinAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCustomToast("网络错误");
				}
				// Reached on success, network failure and parse errors alike, so the list always
				// leaves its refreshing state.
				lv_list.onRefreshComplete();
			}
		});
	}

	/**
	 * 通过父容器的回调来更新ListView数据
	 */
	public void onChildActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null data Intent throws inside each case and is ignored, which leaves the filters and
		// titles unchanged.
		switch (requestCode) {
		case 1:
			try {
				// Code 1 refreshes only when the result extra equals "1"; a missing extra throws
				// and is ignored.
				if (data.getStringExtra("result").equals("1"))
					update();
			} catch (Exception e) {
				// 不处理
			}
			break;
		case 2:
			try {
				String schoolName = data.getStringExtra("schoolName");
				schoolId = data.getStringExtra("schoolId");
				tv_title_left.setText(schoolName);
				update();
			} catch (Exception e) {

			}
			break;
		case 3:
			try {
				String collegeName = data.getStringExtra("collegeName");
				// The college id comes back under the "id" key.
				collegeId = data.getStringExtra("id");
				tv_title_center.setText(collegeName);
				update();
			} catch (Exception e) {

			}
			break;

		default:
			break;
		}
	}

}
