/*
 * Lists users page by page, filtered by school, major and sex, which the user picks from popups in
 * the title bar. Changing a filter stores it in a field and calls update, which starts the list's
 * refresh. onRefresh reloads page 1 into the shared list, and a tap on the footer loads the next
 * page and appends it. Both loads share pageNo, json and mAttention, and both send the current
 * schoolId, collegeId and sex plus the signed-in user's id. The province and college pickers
 * return their choices through onActivityResult.
 */
package com.welnotra.ui.address;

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
import com.welnotra.service.AttentionService;
import com.welnotra.service.BaseService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.address.adapter.UserAdapter;
import com.welnotra.ui.address.adapter.UserPopTab;
import com.welnotra.ui.address.model.Attention;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.school.CollegeTypeActivity;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * 全校通讯录
  */
	public class UserActivity extends BaseActivity   implements MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener{
	
		private ACache mCache;
		UserAccount userAccount;
		/**
		 * Shared by refresh and paging: refresh clears it in place and paging appends to it, so
		 * the adapter built on it in initDatas stays attached throughout.
		 */
		private List<Attention> mAttention = new ArrayList<Attention>();
		private UserAdapter adapter;
		private MoMoRefreshListView lv_list;
		private LinearLayout mLlfooter;//加载更多按钮
		private View mFooter;
		/**
		 * The page last requested. Refresh sets it to 1, and each footer tap moves it one forward,
		 * or back again on failure. For example, after a refresh and two taps it is 3; a failing
		 * third tap moves it to 4 and then back to 3.
		 */
		int pageNo=1;
		private TextView mTvLoading;
		private ImageView mIvLoading;
		private Animation mLoadingAnimation;
		/**
		 * Holds the latest raw response; the background step writes it and onPostExecute parses
		 * it.
		 */
		String json = "";
		private AttentionService attentionService = new AttentionService();
		UserPopTab popupWindowTab = new UserPopTab();
		/**
		 * Empty means no school filter. Otherwise it holds the user's own school or the id that
		 * the picker returned.
		 */
		private String schoolId="";
		private String collegeId="";
		/**
		 * The sex filter: "3" goes with the label 性别 for no choice, "0" with 男 and "1" with 女, as
		 * set in setTitleRigth.
		 */
		private String sex="3";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_list);
			inits();
			initHead();//初始化head
			initTitle();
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
			lv_list = (MoMoRefreshListView) findViewById(R.id. lv_list);
			lv_list.setVerticalScrollBarEnabled(false);
			lv_list.setOnRefreshListener(this);
			lv_list.setOnCancelListener(this);
			mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer,null);
			mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
			lv_list.addFooterView(mFooter, null, true);
			mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
			mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
		}
		@Override
		protected void initDatas() {
			tv_title.setText("微校");
			// The adapter is built once over mAttention; after that, loads only notify it.
			adapter = new UserAdapter(this, mAttention, userAccount);
			lv_list.setAdapter(adapter);
			update();
		}
		//学校
		public void setTitleLeft(int value){
			// A value of 0 clears the filter and 1 selects the user's own school, and both reload
			// at once. Any other value opens the province picker, and the reload waits for its
			// result under request code 2.
			if(value==0){
				schoolId = "";
				tv_title_left.setText("学校");
				update();
			}else if(value==1){
				//本校
				schoolId =  userAccount.getSchoolId()+"";
				tv_title_left.setText("本校");
				update();
			}else {
				Intent i = new Intent(UserActivity.this, ProvinceActivity.class);
				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			}
		}
		//专业
		public void setTitleCenter(int value){
			// Follows the same pattern for the major, using request code 3 for the college type
			// picker.
			if(value==0){
				collegeId = "";
				tv_title_center.setText("专业");
				update();
			}else if(value==1){
				//本专业
				collegeId = userAccount.getCollegeId()+"";
				tv_title_center.setText("本专业");
				update();
			}else{
				Intent i = new Intent(UserActivity.this, CollegeTypeActivity.class);
				startActivityForResult(i, 3);
				overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			}
		}
		//性别
		public void setTitleRigth(int value){
			// Unlike the other two filters, every choice here reloads at once, because no picker
			// screen is involved.
			if(value==0){
				sex ="3";
				tv_title_rigth.setText("性别");
				
			}else if(value==1){
				sex ="0";
				tv_title_rigth.setText("男");
				
			}else{
				sex ="1";
				tv_title_rigth.setText("女");
				
			}
			update();
		}
		@Override
		protected void initEvents() {
			//选择学校
			tv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindowTab.showLeftPopupWindow(tv_title_left, UserActivity.this);
				}
			});
			//选择专业
			tv_title_center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindowTab.showCenterPopupWindow(tv_title_center, UserActivity.this);
				}
			});
			//选择性别
			tv_title_rigth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindowTab.showRigthPopupWindow(tv_title_rigth, UserActivity.this);
				}
			});
			mLlfooter.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Shows the spinner in the loading view before the request;
							// refreshCommentTitle undoes it in both outcomes.
							startLoading("加载中...");
						}
						@Override
						protected Boolean doInBackground(Void... params) {
							try {
									// Advanced before the request, so the call asks for the page
									// after the one last loaded.
									pageNo = pageNo+1;
									json = attentionService.findUserAllByAttention(pageNo+"", schoolId, userAccount.getId()+"", collegeId, sex);
									return BaseService.getBooleanByResult(json);
							} catch (Exception e) {
								return false;
							}
						}
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							if (result) {
								try {
									JSONObject object = new JSONObject(json);
									JSONArray jsonArray = object.getJSONArray("resultData");
									// New rows go after the ones already shown.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo2 = (JSONObject) jsonArray.get(i);
										Attention attention = new Attention() ;
										attention = (Attention) BaseService.fromJsonToJava(jo2, attention.getClass());// 解析得到解析结果对象
										mAttention.add(attention);
									}
									// An empty page hides the footer, so no further page can be
									// requested until a refresh that gets rows shows it again.
									if(jsonArray.length()>0){
										mLlfooter.setVisibility(View.VISIBLE);
									}else{
										mLlfooter.setVisibility(View.GONE);
										showCustomToast(R.string.no_data);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								refreshCommentTitle();
							} else {
								// The failed page is asked for again on the next tap.
								pageNo = pageNo-1;
								refreshCommentTitle();
								showCustomToast("网络错误");
							}
						}
					});
				}
			});
		}	
		private void startLoading(String loadmore) {
			// The loading views are looked up in the activity layout in initViews; the null check
			// skips the animation when that image view is absent.
			if (mIvLoading != null) {
				mIvLoading.setVisibility(View.VISIBLE);
				mTvLoading.setText(loadmore);
				mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
				mIvLoading.startAnimation(mLoadingAnimation);
			}
		}
		//停止加载动画并恢复底部提示
		private void refreshCommentTitle() {
			mIvLoading.clearAnimation();
			mIvLoading.setVisibility(View.GONE);
			mTvLoading.setText("点击加载下一页");
		}
		@Override
		public void onCancel() {
			// Drops pending tasks and closes the refresh header.
			clearAsyncTask();
			lv_list.onRefreshComplete();	
		}
		@Override
		public void onRefresh() {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
							// A refresh always starts over from the first page, whatever page the
							// footer had reached.
							pageNo = 1;
							json = attentionService.findUserAllByAttention(pageNo+"", schoolId, userAccount.getId()+"", collegeId, sex);
							return BaseService.getBooleanByResult(json);
					} catch (Exception e) {
						return false;
					}
				}
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						// 显示结果
						try {
							JSONObject object = new JSONObject(json);
							JSONArray jsonArray = object.getJSONArray("resultData");
		
							// Cleared only after a successful response, so a failed refresh keeps
							// the old rows on screen.
							mAttention.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo2 = (JSONObject) jsonArray.get(i);
								Attention attention = new Attention() ;
								attention = (Attention) BaseService.fromJsonToJava(jo2, attention.getClass());// 解析得到解析结果对象
								mAttention.add(attention);
							}
							// A non-empty first page shows the footer again after an earlier empty
							// page hid it.
							if(jsonArray.length()>0){
								mLlfooter.setVisibility(View.VISIBLE);
							}else{
								mLlfooter.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshCommentTitle();
					} else {
						showCustomToast("网络错误");
					}
					// Closes the refresh header after both success and failure.
					lv_list.onRefreshComplete();	
				}
			});
		}
			
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// If a picker returns no Intent, the call on data throws, and the empty catch leaves
			// the filter and the title as they were.
			switch (requestCode) {
			case 1://好友刷新
				try {
					String isupdate = data.getStringExtra("result");
					// The list reloads only when the returned result is "1".
					if (isupdate.equals("1")) {
						update();
					} 
				} catch (Exception e) {}
				break;
			case 2://选择学校返回
				try {
					String schoolName = data.getStringExtra("schoolName");
					// The picked id replaces the school filter, and the reload uses it together
					// with the current major and sex.
					schoolId = data.getStringExtra("schoolId");
					tv_title_left.setText(schoolName);
					update();
				} catch (Exception e) {}
				break;
			case 3://选择专业返回
				try {
					String collegeName = data.getStringExtra("collegeName");
					// The college id comes back under the key id, not collegeId.
					collegeId = data.getStringExtra("id");
					tv_title_center.setText(collegeName);
					update();
				} catch (Exception e) {}
				break;
			}
		}
		
		//开始刷新
		public void update(){
			// Starts the list's refresh state; this activity registered itself as the refresh
			// listener in initViews.
			lv_list.onManualRefresh();
		}

	}
