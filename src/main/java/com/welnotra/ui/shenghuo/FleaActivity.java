/*
 * Shows a paged list of second-hand listings from FleaService, filtered by school, subject and
 * state. A refresh resets to page 1 and replaces the list. A click on the list footer fetches the
 * next page and appends it. The three filters are changed through the public setters, and each
 * setter reloads the list. A school picked in ProvinceActivity comes back through
 * onActivityResult. Both loaders share pageNo, json and mFleaMarket.
 */
package com.welnotra.ui.shenghuo;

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
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.adapter.FleaAdapter;
import com.welnotra.ui.shenghuo.adapter.FleaPopTab;
import com.welnotra.ui.shenghuo.model.FleaMarket;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园二手
 */
public class FleaActivity extends BaseActivity implements MoMoRefreshListView.OnRefreshListener , MoMoRefreshListView.OnCancelListener {
	private LinearLayout mLlfooter;
	private View mFooter;
	private Animation mLoadingAnimation;
	private TextView mTvLoading;
	private ImageView mIvLoading;
	/**
	 * Backing list handed to FleaAdapter. It is only cleared and appended in place, so
	 * notifyDataSetChanged shows the changes; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private List<FleaMarket> mFleaMarket = new ArrayList<FleaMarket>();
	FleaService fleaService = new FleaService();
	FleaPopTab popupWindowTab=new FleaPopTab();
	private MoMoRefreshListView lv_list;
	
	private TextView tv_school;//校园
	private TextView tv_booktype;//科目筛选
	private TextView tv_state;//状态筛选
	
	/**
	 * An empty string in any of these three filters means no filter; the value is passed unchanged
	 * to getAllFleaMarketBySQL.
	 */
	private String schoolId = "";
	private String bookId = "";
	private String state = "";
	
	FleaAdapter adapter;
	/**
	 * One-based page index shared by both loaders. A refresh sets it to 1, and the footer loader
	 * raises it before each request.
	 */
	int pageNo = 1;
	/**
	 * Raw response written in doInBackground and parsed in onPostExecute; each loader overwrites
	 * it with its own request's result.
	 */
	String json = "";

	
	
	private ACache mCache;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenghuo_flea);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();


	}


	@Override
	protected void inits() {
		mCache = ACache.get(this);
		// The cached account supplies the school id for the own-school filter in setSchoolId.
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
		// Added here, before initDatas calls setAdapter, because older ListView versions accept
		// footers only before an adapter is set.
		lv_list.addFooterView(mFooter, null, true);
		
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView)findViewById(R.id.header_feed_iv_loading);
		
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_booktype = (TextView) findViewById(R.id.tv_booktype);
		tv_state= (TextView) findViewById(R.id.tv_state);		
	
	}

	@Override
	protected void initDatas() {
		tv_title.setText("校园二手");
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("发布");
		adapter = new FleaAdapter(FleaActivity.this, mFleaMarket);
		lv_list.setAdapter(adapter);
		update();
	}
	
	public void update(){
		// Starts the list's own refresh animation; onRefresh, registered as the listener, does the
		// loading.
		lv_list.onManualRefresh();
	}

	/**
	 * 
	 * @param value:0,学校；1,本校；其他,选择学校
	 */
	public void setSchoolId(int value) {
		// 0 clears the school filter and 1 uses the user's school, both reloading at once. Any
		// other value opens the school picker with request code 2 and waits for onActivityResult
		// before reloading.
		if(value == 0){
			schoolId = "";
			tv_school.setText("学校");
			update();
		}else if(value == 1){
			schoolId = ""+userAccount.getSchoolId();
			tv_school.setText("本校");
			update();
		}else{
			//2
			Intent i = new Intent(this, ProvinceActivity.class);
			startActivityForResult(i, 2);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	/**
	 * 
	 * @param value:"0",不限科目
	 */
	public void setBookId(String value) {
		// "0" becomes "" (no subject filter); any other id, such as "5", is kept as "5".
		if("0".equals(value)){
			bookId = "";
		}else{
			bookId = value;
		}
		update();
	}

	/**
	 * 
	 * @param value:0,不限状态
	 */
	public void setState(int value) {
		if(value == 0){
			state = "";
		}else{
			// The number is sent as text, so 3 becomes "3".
			state = ""+value;
		}
		update();
	}
	


	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent(FleaActivity.this, FleaAddActivity.class);
				// Request code 1; onActivityResult reloads only when the result extra is "1".
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
				
			}
		});
		
		tv_booktype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindow(tv_booktype, FleaActivity.this);
			}
		});
		

		tv_school.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindowSchool(tv_school, FleaActivity.this);
			}
		});
		
		tv_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindowTab.showPopupWindowState(tv_state, FleaActivity.this);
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
							// Raised before the request, so after page 1 this asks for page 2.
							pageNo++;
							json = fleaService.getAllFleaMarketBySQL(schoolId, bookId, state, pageNo);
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
								JSONObject mJSONObject = new JSONObject(json);
								JSONArray jsonArray = mJSONObject.getJSONArray("resultData");
								
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo2 = (JSONObject) jsonArray.get(i);
									FleaMarket fleaMarket = new FleaMarket();
									fleaMarket = (FleaMarket) BaseService.fromJsonToJava(jo2, fleaMarket.getClass());
									mFleaMarket.add(fleaMarket);
								}
								// An empty page hides the footer so no further pages can be
								// requested, and tells the user there is no more data.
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
							// Puts back the "load next page" prompt even when parsing failed.
							refreshCommentTitle ();
						} else {
							// The page was not loaded, so the next click asks for it again.
							pageNo--;
							refreshCommentTitle ();
							showCustomToast("网络错误");
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the spinner and the given text; refreshCommentTitle undoes this when the page
	 * finishes.
	 */
	private void startLoading(String title) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	private void refreshCommentTitle () {
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}
	
	@Override
	public void onCancel() {
		// Drops the queued tasks and stops the pull-to-refresh indicator, so a cancelled refresh
		// leaves the list as it was.
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Any page reached through the footer is forgotten; the next footer click asks
					// for page 2 again.
					pageNo = 1 ;
					json = fleaService.getAllFleaMarketBySQL(schoolId, bookId, state, pageNo);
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
						JSONObject mJSONObject = new JSONObject(json);
						JSONArray jsonArray = mJSONObject.getJSONArray("resultData");
						// Cleared only after "resultData" has been read, so a response without
						// that array keeps the old list on screen.
						mFleaMarket.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							FleaMarket fleaMarket = new FleaMarket();
							fleaMarket = (FleaMarket) BaseService.fromJsonToJava(jo2, fleaMarket.getClass());
							mFleaMarket.add(fleaMarket);
						}
						if (jsonArray.length() > 0) {
							mLlfooter.setVisibility(View.VISIBLE);
						} else {
							// No results hide the footer but show no toast, unlike the footer
							// loader.
							mLlfooter.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

					
				} else {
					showCustomToast("网络错误");
				}
				// Runs on success and failure alike, so the refresh indicator always stops.
				lv_list.onRefreshComplete();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				// After a cancelled return with no Intent, this line throws and the empty catch
				// ignores it, so nothing reloads.
				String result =  data.getStringExtra("result");
				if(result.equals("1")){
					update();
				}
			} catch (Exception e) {
				
			}
			break;
		case 2:
			try {
				String schoolName = data.getStringExtra("schoolName");
				// The picker's id replaces the school filter, and its name replaces the "学校"/"本校"
				// label.
				schoolId = data.getStringExtra("schoolId");
				tv_school.setText(schoolName);
				update();
			} catch (Exception e) {
			}
			break;
		}
	}

}
