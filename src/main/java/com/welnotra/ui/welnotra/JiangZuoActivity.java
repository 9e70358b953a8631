/*
 * Shows a paged list of Lecture items from LectureService.getAllLectureBySQL, filtered by the
 * school, type and state picked from HuodongPopTab popups. A pull-to-refresh runs onRefresh, which
 * reloads page 1 and replaces mLecture. A footer click loads page pageNo+1 and appends to
 * mLecture. Filter setters and successful child-screen results store the new condition and call
 * update(). Both background tasks write the server reply into the shared json field and parse it
 * back in onPostExecute, then notify the adapter.
 */
package com.welnotra.ui.welnotra;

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
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.welnotra.adapter.HuodongPopTab;
import com.welnotra.ui.welnotra.adapter.JiangZuoAdapter;
import com.welnotra.ui.welnotra.model.Lecture;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动首页页面
 */
public class JiangZuoActivity extends BaseActivity implements MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	private MoMoRefreshListView lv_list;
	//活动适配器
	JiangZuoAdapter adapter;
	
	private ArrayList<View> mViewArray = new ArrayList<View>();
	//所有的活动列表
	private List<Lecture> mLecture = new ArrayList<Lecture>();

	LectureService lectureService = new LectureService();
	UserAccount userAccount;
	
	//上部分按钮值
	HuodongPopTab popupWindowTab = new HuodongPopTab();
	private TextView tv_school; // 大学选择
	private TextView tv_booktype; // 活动类型选择
	private TextView tv_state;	// 状态选择

	// 选择的条件
	private String schoolId = "";
	private String type = "";
	private String state = "";
	
	// 缓存
	private ACache mCache;
	
	// 正在加载,点击查看更多
	private TextView mTvLoading;
	// 加载动画
	private ImageView mIvLoading;
	private Animation mLoadingAnimation;
	// 查看更多按钮
	private LinearLayout mLlfooter;

	// 当前是第几页
	int pageNo = 1;
	// 初始化返回的数据
	String json = "";
	private View mFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welnotra_jiangzuo);

		// inits must run first, because it loads the cache and userAccount. initViews must come
		// before initDatas, which attaches the adapter to lv_list and starts the first refresh.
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
	}

	@Override
	protected void initViews() {
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);
		
		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		// The footer is added here, before setAdapter in initDatas, which older ListView versions
		// require.
		lv_list.addFooterView(mFooter, null, true);

		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
		
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_booktype = (TextView) findViewById(R.id.tv_booktype);
		tv_state = (TextView) findViewById(R.id.tv_state);
	}

	@Override
	protected void initDatas() {
		
		// tv_title and btn_edit are not declared here; they come from BaseActivity.
		tv_title.setText("活动");
		
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("发布");

		// mLecture is handed to the adapter. The load tasks change that same list in place and
		// then call notifyDataSetChanged, so the field is never reassigned.
		adapter = new JiangZuoAdapter(this, mLecture);
		lv_list.setAdapter(adapter);
		
		update();
	}
	
	public void update(){
		lv_list.onManualRefresh();		
	}
	
	// 选择学校
	public void setSchoolId(int id){
		if(id == 0) {
			schoolId = "";
			tv_school.setText("学校");
			update();
		}
		// 选择本校
		else if(id == 1){
			// Converts the cached account's school id to the string form the service takes, e.g.
			// 15 becomes "15".
			schoolId = userAccount.getSchoolId() + "";
			tv_school.setText("本校");
			update();
		// 选择其他学校
		} else {
			Intent i = new Intent(this, ProvinceActivity.class);  
            startActivityForResult(i, 2);
    		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	// 选择活动类型
	public void setType(String s){
		type = s;
		update();
	}
	
	// 选择活动状态
	public void setState(int id){
		// 0 clears the state filter; any other id is sent as its decimal string, e.g. 3 becomes
		// "3".
		if(id == 0) {
			state = "";
		} else {
			state = id + "";
		}
		update();
	}
	
	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JiangZuoActivity.this, JiangZuoAddActivity.class);
				// Request code 1 tells onActivityResult this result came from the publish screen.
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
			}
		});
		
		tv_booktype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindow(tv_booktype,JiangZuoActivity.this);
			}
		});
		
		tv_school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindowSchool(tv_school,JiangZuoActivity.this);
			}
		});
		
		tv_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindowState(tv_state,JiangZuoActivity.this);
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
					protected Boolean doInBackground(Void... arg0) {
						try {
							// The increment happens on the background thread before the request,
							// so after page 1 has loaded, the next click asks for page 2.
							pageNo++;
							
							json = lectureService.getAllLectureBySQL(schoolId, type, state, pageNo);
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
								// 获取到返回来的json中的数组
								JSONArray jsonArray = new JSONObject(json).getJSONArray("resultData");
								// 解析数组并生成增量的对象
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo2 = (JSONObject) jsonArray.get(i);
									Lecture l = new Lecture();
									// The new Lecture only supplies the target class;
									// fromJsonToJava's return value replaces it.
									l = (Lecture) BaseService.fromJsonToJava(jo2, l.getClass());
									 // 把对象加入到最初的原有数据里面去
									mLecture.add(l);
								}
								// The footer stays visible as long as a page returns rows. An
								// empty page hides it and shows the no-data toast.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
									
									// 如果输出的数组个数为0的话，隐藏下一页的按钮
								} else {
									mLlfooter.setVisibility(View.GONE);
									
									showCustomToast(R.string.no_data);
								}
								// 刷新列表
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								// Parse errors are only printed; the rows added before the error
								// stay in the list, and the indicator below is still reset.
								e.printStackTrace();
							}
							// 刷新正在加载按钮
							refreshCommentTitle();
						} else {
							// The page was not loaded, so the next click asks for it again.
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
	 * The animation is reloaded on every call and cleared again by refreshCommentTitle when the
	 * load ends.
	 */
	private void startLoading(String s) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(s);
			mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}
	
	/**
	 * Returns the footer to its idle "load next page" text after any footer load, successful or
	 * not.
	 */
	private void refreshCommentTitle() {
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}
	
	@Override
	public void onCancel() {
		// The list is also told the refresh is complete, so it leaves its refreshing state even
		// though no task will call onRefreshComplete.
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		// 默认是第一页
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					// Any refresh restarts paging, so the next footer click requests page 2.
					pageNo = 1;
					
					json = lectureService.getAllLectureBySQL(schoolId, type, state, pageNo);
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
						JSONArray jsonArray = new JSONObject(json).getJSONArray("resultData");
						// 每刷新都把原来的内存清空掉
						mLecture.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							Lecture l = new Lecture();
							l = (Lecture) BaseService.fromJsonToJava(jo2, l.getClass());
							mLecture.add(l);
						}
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
				// Runs on both success and failure, so the pull-to-refresh header always closes.
				lv_list.onRefreshComplete();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1: 
			try {
				// Refreshes only when the publish screen returns "1". A return with no Intent or
				// no extra throws into the empty catch and leaves the list as it was.
				if(data.getStringExtra("result").equals("1")){
					// 刷新列表
					update();
				}
			} catch (Exception e) {
			}
			break;
		case 2: 
			try {
				// If no data comes back, the exception is swallowed and the school filter and
				// label keep their previous values.
				String schoolName = data.getStringExtra("schoolName");
				schoolId = data.getStringExtra("schoolId") ;
				tv_school.setText(schoolName);
				update();
			} catch (Exception e) {
			}
			break;
		}
	}
}
