/*
 * Shows the signed-in user's followed contacts in a pull-to-refresh list with an alphabet bar and
 * a text filter. onCreate loads the cached account, binds the views, installs an adapter over an
 * empty list and starts a refresh. onRefresh fetches the follow list off the main thread and
 * rebuilds the adapter. It also stores each contact as a chat user in the local database and
 * fetches their avatars ahead of time. An empty result hides the list area, and setAdapter shows
 * it again on the next non-empty result.
 */
package com.welnotra.ui.address;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.service.ACache;
import com.welnotra.service.AttentionService;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.address.adapter.AddressAdapter;
import com.welnotra.ui.address.model.Attention;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.view.MoMoRefreshListView;
import com.welnotra.view.QuickAlphabeticBar;
import com.welnotra.view.SlidingLinearLayout;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.entity.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * 通讯录
  */
	public class AddressActivity extends BaseActivity   implements MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener{
		/**
		 * Container that is hidden, together with the alphabet bar and linear, when a refresh
		 * returns no contacts.
		 */
		private SlidingLinearLayout slidingid;
		private ACache mCache;
		/**
		 * Read from the cache in inits; onRefresh needs its id, so it must be loaded before the
		 * first refresh starts.
		 */
		UserAccount userAccount;
		/**
		 * A successful refresh replaces this with a new list instead of clearing it, so the
		 * adapter built on the old list has to be rebuilt through setAdapter.
		 */
		private List<Attention> mAttention;
		private QuickAlphabeticBar alpha;
		private EditText search_text;
		private LinearLayout linear;
		AddressAdapter adapter;
		int i=0;
		
		AttentionService attentionService = new AttentionService();
		private MoMoRefreshListView lv_list;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_address);
			mAttention = new ArrayList<Attention>();
			// inits must run first because the refresh started from initDatas reads userAccount.
			// initDatas must come before initEvents because the search watcher calls the adapter
			// it creates.
			inits();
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
			alpha = (QuickAlphabeticBar)findViewById(R.id.fast_scroller);
			lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
			lv_list.setVerticalScrollBarEnabled(false);
			lv_list.setOnRefreshListener(this);
			lv_list.setOnCancelListener(this);
			search_text = (EditText) findViewById(R.id.choose_school_search);
			linear = (LinearLayout) findViewById(R.id.linear);
			slidingid=(SlidingLinearLayout) findViewById(R.id.slidingid);
		}
		@Override
		protected void initDatas() {
			
			// Installs an adapter over the still empty list, so the filter and the alphabet bar
			// have an adapter before the first response arrives.
			setAdapter(mAttention);
			update();
		}
		//开始刷新联系人
		public void update(){
			// Starts the list's refresh state; this activity was registered as the list's refresh
			// listener in initViews.
			lv_list.onManualRefresh();
		}
		@Override
		protected void initEvents() {
			
			search_text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each keystroke refilters whatever adapter was installed most recently, so
					// after a refresh the filter applies to the new contacts.
					if (s != null) {
						adapter.getFilter().filter(s);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent=new Intent(AddressActivity.this, UserInfActivity.class);
					Bundle bundle = new Bundle();
					// The row's own item: the adapter sorts and filters, so it is not mAttention's at that position.
					Attention attention = (Attention) arg0.getItemAtPosition(arg2);
					// The numeric id becomes its decimal text through string concatenation,
					// because the bundle carries it as a String.
					bundle.putString("userId", attention.getUserAccountId()+"");
					bundle.putString("name",attention.getName());
					bundle.putString("imageHeadAdress",attention.getImageHeadAdress());
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.fade_out);
				}
			});
		}
		@Override
		public void onCancel() {
			// Drops the queued background work and closes the refresh header that onPostExecute
			// would otherwise have closed.
			clearAsyncTask();
			lv_list.onRefreshComplete();	
		}
		@Override
		public void onRefresh() {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				// Written by doInBackground and read in onPostExecute, which AsyncTask runs after
				// it, so this field carries the raw response from one step to the next.
				String json = "";
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						json = attentionService.findUserAllAttention(userAccount.getId()+"");
						// Any exception, a failed request included, counts as a failed load and
						// ends in the network error toast.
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
							// A fresh list rather than clear(), so the adapter still on screen
							// keeps its own rows until setAdapter swaps it.
							mAttention = new ArrayList<Attention>();
							ArrayList<User> users = new ArrayList<User>();
							// The signed-in user's id as stored in preferences, or empty if it is
							// unset; it becomes the owner of every inserted chat user.
							String myId=PreferenceWrapper.get("userID", "");
						
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo2 = (JSONObject) jsonArray.get(i);
								Attention attention = new Attention() ;
								attention = (Attention) BaseService.fromJsonToJava(jo2, attention.getClass());// 解析得到解析结果对象
								mAttention.add(attention);
								User targetUser = new User();
								targetUser.setUser_id(attention.getUserAccountId()+"");
								targetUser.setUser_name(attention.getName());
								// The avatar URL is the small-image server prefix followed by the
								// contact's image path. loadImage with no listener fetches it
								// ahead of time.
								targetUser.setAvatar(ServerUrl.HEAD_IMAGE_ADRESS_MIN+ attention.getImageHeadAdress());
								targetUser.setOwner_id(myId);
								ImageLoader.getInstance().loadImage(targetUser.getAvatar(), null);
								users.add(targetUser);
							}
							// 批量插入好友信息到数据库
							UserDao.insertBulk(AddressActivity.this, myId, users);
							// With no contacts, the old adapter stays in place but its views are
							// hidden. A parsing error is only printed and leaves the screen as it
							// was.
							if (mAttention.size() > 0) {
								setAdapter(mAttention);
							}else {
								slidingid.setVisibility(View.GONE);
								alpha.setVisibility(View.GONE);
								linear.setVisibility(View.GONE);
							}
						} catch (Exception e) {
														
							e.printStackTrace();
						}
					} else {
						showCustomToast("网络错误");
					}
					// Runs after success and after failure, so the refresh header always closes.
					lv_list.onRefreshComplete();	
				}
			});
		}
	
		private void setAdapter(List<Attention> list) {
			// Builds a new adapter on each call and hands it the alphabet bar as well, then
			// rewires the bar to the list.
			adapter = new AddressAdapter(this, list,alpha);
			lv_list.setAdapter(adapter);
			alpha.init(AddressActivity.this);
			alpha.setListView(lv_list);
			alpha.setHight(alpha.getHeight());
			alpha.setVisibility(View.VISIBLE);
			// An earlier empty result hid the list area.
			slidingid.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
		}
		/**
		 * 更新列表
		 */
		public void updateList(){
			// Only redraws the adapter from the last setAdapter call; it does not fetch anything.
			adapter.notifyDataSetChanged();
		}
		
	}
