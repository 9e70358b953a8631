/*
 * Shows a paged, filterable list of second-hand books. Three filters (school, book type, state)
 * are kept as strings where empty means no filter. Each setter is called from the SecondPopTab
 * popups or onActivityResult and then calls update, which goes through the list view's manual
 * refresh; this activity is registered as its refresh listener. onRefresh loads page 1 in the
 * background and replaces mUsedBooks. A footer click loads the next page and appends it. Both
 * tasks share the pageNo and json fields, and the footer is hidden when a page comes back empty.
 */
package com.welnotra.ui.shenghuo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.SecondService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.adapter.SecondAdapter;
import com.welnotra.ui.shenghuo.adapter.SecondPopTab;
import com.welnotra.ui.shenghuo.model.UsedBooks;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Purpose 二手书列表
 */
public class SecondActivity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener{

	private MoMoRefreshListView lv_list;// 二手书列表
	private TextView tv_school;//学校
	private TextView tv_booktype;//书籍类型
	private TextView tv_state;//二手书状态
	
	private List<UsedBooks> mUsedBooks = new ArrayList<UsedBooks>();//二手书列表
	private View mFooter;
	private LinearLayout mLlfooter;
	SecondAdapter secondAdapter;
	private TextView mTvLoading;
	private ImageView mIvLoading;
	private Animation mLoadingAnimation;
	UserAccount userAccount;
	private ACache mCache;
	SecondPopTab popupWindowTab = new SecondPopTab();
	//网络参数
	private String schoolId="";
	private String bookId="";
	private String state="";
	/**
	 * Last page requested: onRefresh sets it to 1, and a footer click increments it before the
	 * request and decrements it again if the request fails.
	 */
	int pageNo = 1;
	/**
	 * Raw response written in doInBackground and parsed in onPostExecute of the same task; both
	 * the refresh task and the next-page task use this one field.
	 */
	String json = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shenghuo_second);
		// The view setup runs before initDatas and initEvents, because both use lv_list, the
		// footer and the filter labels found there.
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();	
	}
	
	@Override
	protected void inits() {					
		mCache = ACache.get(this);
		// Only setSchoolId(1) reads userAccount, to use the user's own school as the filter.
		userAccount = (UserAccount) mCache.getAsObject("userAccount");	
	}

	@Override
	protected void initViews() {//初始化	
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		
		//设置刷新事件监听器
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);
		// 设置底部栏
		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		// The footer is added here before initDatas calls setAdapter on the list.
		lv_list.addFooterView(mFooter, null, true);
		//底部栏信息
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
		
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_booktype = (TextView) findViewById(R.id.tv_booktype);
		tv_state = (TextView) findViewById(R.id.tv_state);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("二手书");
		
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("发布");		
		
		//显示列表
		secondAdapter = new SecondAdapter(SecondActivity.this,mUsedBooks);
		lv_list.setAdapter(secondAdapter);
		
		//刷新列表
		update();
	}

	public void update(){
		// No loading happens here; the request is made by onRefresh, the listener set on lv_list
		// in initViews.
		lv_list.onManualRefresh();
	}
	
	/**
	 * 0 clears the school filter and 1 uses the cached user's school, so a user in school 12 gets
	 * "12" and the label "本校". Any other value opens ProvinceActivity with request code 2, and its
	 * result sets schoolId in onActivityResult.
	 */
	public void setSchoolId(int schoolId){	
		if(schoolId == 0){
			this.schoolId = "";
			tv_school.setText("学校");
			update();
		}else if(schoolId == 1){
			this.schoolId = ""+userAccount.getSchoolId();
			tv_school.setText("本校");
			update();
		}else{		
			//启动省份界面
			Intent i = new Intent(this, ProvinceActivity.class);
			startActivityForResult(i, 2);
			//产生缩放效果
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);	
		}
  }
  
	public void setBookId(String bookId){
		// The value "0" stands for all book types and becomes the empty filter; any other id is
		// used directly.
		if(bookId == "0"){
			this.bookId = "";
		}else{
			this.bookId = bookId;
		}
		update();
  }
  
  public void setState(int state){
	  // State 0 clears the filter; any other number becomes its decimal string, so 2 becomes "2".
	  if(state == 0)
	  {
		  this.state = "";
	  }else{
		  this.state = ""+state;
	  }	
	  update();
  }
  
	@Override
	protected void initEvents() {//绑定监听器			
		//发布二手书
		btn_edit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {				
				//跳转发布二手书界面
				Intent intent = new Intent(SecondActivity.this,SecondAddActivity.class);								
				startActivityForResult(intent, 1);
				//动画效果
				overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.fade_out
						);
			}
		});
		
		//弹出书籍类型
		tv_booktype.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {	
					popupWindowTab.showPopupWindow(tv_booktype,SecondActivity.this);						
			}
		});
		
		
		//弹出学校
		tv_school.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
					popupWindowTab.showPopupWindowSchool(tv_school,SecondActivity.this);					
			}
		});
		
		//弹出状态		
		tv_state.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View arg0) {					
					popupWindowTab.showPopupWindowState(tv_state,SecondActivity.this);					
			}
		});
		
		//加载事件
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
						boolean netState = false;
						try {
							// After page 1 has loaded, a click requests page 2; onPostExecute
							// rolls pageNo back if this request fails.
							pageNo++;
							SecondService secondService = new SecondService();
							json = secondService.getAllUsedBookBySQL(schoolId, bookId, state, pageNo);
							netState = BaseService.getBooleanByResult(json);
						} catch (Exception e) {
							netState = false;
						}
						return netState;
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								JSONArray jsonArray = new JSONObject(json).getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									UsedBooks usedBook = new UsedBooks();
									usedBook = (UsedBooks) BaseService.fromJsonToJava(jsonObject,usedBook.getClass());
									mUsedBooks.add(usedBook);
								}
								// An empty page hides the footer so no further pages are
								// requested, and a no-data toast is shown.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
								} else {
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
								secondAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Restores the footer label after success, including when parsing
							// threw, so the loading animation does not keep running.
							refreshCommentTitle();
						}else{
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
	
	private void startLoading(String content) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(content);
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
	
	//停止刷新
	@Override
	public void onCancel() {
		// Also ends the refresh indicator, since no onPostExecute will do it.
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}
	
	@Override
	public void onRefresh() {
		
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean netState = false;
				try {
					// Resetting here means the next footer click asks for page 2.
					pageNo = 1;
					SecondService secondService = new SecondService();
					json  = secondService.getAllUsedBookBySQL(schoolId, bookId, state, pageNo);
					netState = BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					netState = false;
				}
				return netState;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						JSONArray jsonArray = new JSONObject(json).getJSONArray("resultData");
						// The old list is cleared only once resultData has been read, so a failed
						// request or a response without that array keeps the current items.
						mUsedBooks.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							UsedBooks usedBook = new UsedBooks();
							usedBook = (UsedBooks) BaseService.fromJsonToJava(jsonObject,usedBook.getClass());
							mUsedBooks.add(usedBook);
						}
						if (jsonArray.length() > 0) {
							mLlfooter.setVisibility(View.VISIBLE);
						} else {
							mLlfooter.setVisibility(View.GONE);
						}
						secondAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showCustomToast("网络错误");
				}
				// Called in both branches so the pull-to-refresh indicator always ends.
				lv_list.onRefreshComplete();
			}
		});
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		//发布新的二手书
		case 1: 					
			try { 		
				//成功则更新数据			
				if (data.getStringExtra("result").equals("1")) {					
					update();	
				}
			} catch (Exception e) {
				break;
			}
			break;
		//选择学校返回消息
		case 2:
			try {
				// Request code 2 comes from setSchoolId's province screen; the returned id
				// replaces the school filter, and the label shows the chosen school's name.
				String schoolName = data.getStringExtra("schoolName");
				schoolId = data.getStringExtra("schoolId");			
				tv_school.setText(schoolName);
				update();
			} catch (Exception e) {
				break;
			}						
			break;
		default:
			break;			
		}
	}	
}
