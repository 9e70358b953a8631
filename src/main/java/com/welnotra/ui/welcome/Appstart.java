/*
 * Splash screen that decides where the app starts: after a short delay it reads the saved login
 * name and password from ACache, and if either is missing it opens WelcomeActivity. With both
 * present it repeats the login in the background. It keeps the raw response in the json field for
 * the UI-thread callback. On success it stores the account id, token and cached account, then
 * opens MainTabActivity. Every failure path also ends at WelcomeActivity, and every branch
 * finishes this activity.
 */
package com.welnotra.ui.welcome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.LoginService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.main.MainTabActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.util.Constants;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.message.MessageManager;

import org.json.JSONObject;

public class Appstart extends BaseActivity {
	private ACache mCache;
	String loginName;
	String loginPass;
	String json="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstart);
		mCache = ACache.get(this);
		// The Handler is created on the main thread, so login() runs there about 500 ms after the
		// layout is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}, 500);
	}
	
	private void login() {
		loginName=mCache.getAsString(Constants.SP_LOGINNAME);
		loginPass=mCache.getAsString(Constants.SP_PASSWORD);
		// An empty or missing name or password counts as logged out; finish() keeps this screen
		// off the back stack.
		if (loginName == null || "".equals(loginName)) {
			// 如果没有登录信息，那么就直接跳转到欢迎页
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else if (loginPass == null || "".equals(loginPass)) {
			// 如果没有登录信息，那么就直接跳转到欢迎页
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}else{
			//如果有登录信息，就验证是否合法，然后直接跳转到主页
			putAsyncTask( new AsyncTask<Void,Void,Boolean>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result=false;
					try {
						LoginService ser = new LoginService();
						// The response is kept in the json field because onPostExecute parses it
						// again on the UI thread. Any exception here, from the network or from
						// parsing, leaves result false.
						json = ser.login(loginName, loginPass);
						result = BaseService.getBooleanByResult(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if(result){
						try {
							// A response without a resultData object, or one that fails mapping to
							// UserAccount, throws and lands in the catch below.
							JSONObject resultData = new JSONObject(json).getJSONObject("resultData");
							UserAccount userAccount = (UserAccount) BaseService.fromJsonToJava(resultData, UserAccount.class);
							
							PreferenceWrapper.put("userID", ""+userAccount.getId());
							PreferenceWrapper.put("token", loginPass);
							PreferenceWrapper.commit();
							
							MessageManager.getInstance().login(Appstart.this);
							mCache.put(Constants.SP_LOGINNAME, loginName);
							mCache.put(Constants.SP_PASSWORD, loginPass);
							mCache.put("userAccount", userAccount);
							Intent intent = new Intent(Appstart.this, MainTabActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							// 如果处理登录结果失败，那么就直接跳转到欢迎页
							Intent intent = new Intent(Appstart.this, WelcomeActivity.class);
							startActivity(intent);
							finish();
							e.printStackTrace();
						}
					}else{
						Intent intent = new Intent(Appstart.this, WelcomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}

	@Override
	protected void initViews() {
		
	}
	@Override
	protected void inits() {
		
	}
	@Override
	protected void initDatas() {
		
	}
	@Override
	protected void initEvents() {
		
	}
}
