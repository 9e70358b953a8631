/*
 * Shows a paged list of lectures for the user whose id comes in the launching intent.
 * Pull-to-refresh loads page 1, and a tap on the list footer adds the next page. Both paths queue
 * an AsyncTask through putAsyncTask: the background step stores the raw LectureService response in
 * the shared json field, and onPostExecute parses its "resultData" array into mLecture and
 * notifies the adapter. pageNo is shared by both paths: refresh sets it to 1, and a footer tap
 * raises it and lowers it again on failure. When the title name is "我的", the edit button opens
 * JiangZuoAddActivity, and a returned "result" of "1" reloads the list.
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
import com.welnotra.service.LectureService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.welnotra.JiangZuoAddActivity;
import com.welnotra.ui.welnotra.adapter.JiangZuoAdapter;
import com.welnotra.ui.welnotra.model.Lecture;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他的活动
 */
public class FabuJiangZuoActivity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	private MoMoRefreshListView lv_list;
	JiangZuoAdapter adapter;
	private View mFooter; // 列表底部
	private LinearLayout mLlfooter; // 列表底部点击加载

	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * The one list instance given to the adapter; refresh clears and refills it, footer loads
	 * append to it, and it is never reassigned.
	 */
	private List<Lecture> mLecture = new ArrayList<Lecture>();

	private Animation mLoadingAnimation;
	private TextView mTvLoading;
	private ImageView mIvLoading;

	LectureService lectureService = new LectureService(); // 讲座业务逻辑
	/**
	 * Last page requested. After a refresh it is 1, the first footer tap asks for 2, and a failed
	 * tap steps it back to 1 so the same page is tried again.
	 */
	int pageNo = 1; // 下拉页数
	/**
	 * Written in doInBackground and read in onPostExecute; the response reaches the UI thread
	 * through this field, because the task result carries only the success flag.
	 */
	String json = ""; // json对象

	private String name = "";
	private String userId = "";

	private ACache mCache;

	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_fabu_jiangzuo);
		// Order matters: initDatas reads name, set in inits, and lv_list, set in initViews.
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	protected void inits() {
		mCache = ACache.get(this);
		userAccount=(UserAccount) mCache.getAsObject("userAccount");
	
		// name builds the title and decides whether the edit button shows; userId picks whose
		// lectures are fetched on every page.
		name = this.getIntent().getStringExtra("name");
		userId = this.getIntent().getStringExtra("userId");
	}

	@Override
	protected void initViews() {
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		// Added here, before initDatas sets the adapter, so the footer is part of the list from
		// the first layout.
		lv_list.addFooterView(mFooter, null, true);

		// These header views get the loading spinner and text; startLoading skips its work when
		// the image view is missing.
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
	}

	protected void initDatas() {
		
		// Only the exact name "我的" shows the edit button that leads to the add screen.
		if(name.equals("我的")){
			btn_edit.setVisibility(View.VISIBLE);
		}
		tv_title.setText(name+"活动");
		
		adapter = new JiangZuoAdapter(this, mLecture);
		lv_list.setAdapter(adapter);
		update();
	}
	public void update(){
		// Starts the list's own refresh; onActivityResult also calls this after a successful add.
		lv_list.onManualRefresh();
	}

	@Override
	protected void initEvents() {
		
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FabuJiangZuoActivity.this,
						JiangZuoAddActivity.class);
				// Request code 1 is matched by case 1 in onActivityResult.
				FabuJiangZuoActivity.this.startActivityForResult(intent, 1);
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
						Boolean flag = false;
						try {
							// Raised before the request, so right after a refresh this asks for
							// page 2.
							pageNo++;
							json = lectureService.getLectureByUserId(userId, pageNo);
							// Success is decided by getBooleanByResult; any exception leaves flag
							// false and goes to the failure branch.
							flag = BaseService.getBooleanByResult(json);
						} catch (Exception e) {
						}
						return flag;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								// Parsing runs in onPostExecute, so mLecture and the adapter are
								// changed only on the UI thread.
								JSONArray jsonArray = new JSONObject(json)
										.getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo = (JSONObject) jsonArray
											.get(i);
									Lecture lectureTo = new Lecture();
									// The new Lecture only supplies its class for the mapping; the
									// mapped object replaces it.
									lectureTo = (Lecture) BaseService
											.fromJsonToJava(jo,
													lectureTo.getClass());
									mLecture.add(lectureTo);
								}
								// An empty page hides the footer, so no further page can be asked
								// for until the next refresh brings it back.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
								} else {
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Resets the header loading text when the request succeeded.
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
	 * 开始加载
	 */
	private void startLoading(String msg) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(msg);
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	/**
	 * 刷新评论标题
	 */
	private void refreshCommentTitle() {
		// Stops the spinner and resets the header text; called after both a successful and a
		// failed footer load.
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}

	@Override
	public void onCancel() {
		// Drops the queued tasks and ends the list's refresh state, so the pull header does not
		// stay open.
		this.clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean flag = false;
				try {
					// Reset before the fetch, so the footer continues from page 2 after any
					// refresh.
					pageNo = 1;
					json = lectureService.getLectureByUserId(userId, pageNo);
					flag = BaseService.getBooleanByResult(json);

				} catch (Exception e) {

				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						JSONArray jsonArray = new JSONObject(json)
								.getJSONArray("resultData");
						// Cleared only after the resultData array has been read, so a failed
						// request leaves the old rows on screen.
						mLecture.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray
									.get(i);
							Lecture lectureTo = new Lecture();
							lectureTo = (Lecture) BaseService
									.fromJsonToJava(jo,
											lectureTo.getClass());
							mLecture.add(lectureTo);
						}
						// An empty first page hides the footer without a toast, unlike the footer
						// load.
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
				// Runs on success and on failure, so the pull-to-refresh state always ends.
				lv_list.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 1 from the add screen is handled; a missing intent or extra throws into the
		// empty catch, and the list is not reloaded.
		switch (requestCode) {
		case 1:
			try {
				String result = data.getStringExtra("result");
				if (result.equals("1")) {
					update();
				}
			} catch (Exception e) {
			}
			break;
		}
	}
}
