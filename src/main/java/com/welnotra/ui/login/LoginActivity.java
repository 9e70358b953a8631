/*
 * onClick checks both fields, then runs the login request in a kept task while the loading dialog
 * is up. The background step only fetches the answer and tests it. onPostExecute, on the main
 * thread, either completes the login through loggedIn or shows a toast. loggedIn is public and
 * static, and works from any activity given an answer and the credentials.
 */
package com.welnotra.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 登录: account (the phone) and password; on success the main tabs.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtAccount;
	private EditText mEtPwd;
	private Button mBtnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs the hooks in the order BaseActivity expects. initHead comes before initDatas
		// because initDatas writes tv_title.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
	}

	@Override
	protected void initViews() {
		mEtAccount = (EditText) findViewById(R.id.login_et_account);
		mEtPwd = (EditText) findViewById(R.id.login_et_pwd);
		mBtnLogin = (Button) findViewById(R.id.login_btn_login);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("登录");
	}

	@Override
	protected void initEvents() {
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed, but the password is kept exactly as typed, spaces included.
		final String loginName = mEtAccount.getText().toString().trim();
		final String loginPass = mEtPwd.getText().toString();
		if (TextUtils.isEmpty(loginName)) {
			showCustomToast("请输入账号");
			mEtAccount.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(loginPass)) {
			showCustomToast("请输入密码");
			mEtPwd.requestFocus();
			return;
		}
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			// Written on the worker thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground has returned.
			String json;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					json = new LoginService().login(loginName, loginPass);
					// A null answer makes the JSON parse throw, which becomes false here, the same
					// result as a refused login.
					return BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				try {
					// A failure inside loggedIn, such as an answer without resultData, falls
					// through to the toast below.
					if (result) {
						loggedIn(LoginActivity.this, json, loginName, loginPass);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// json is null only when getData failed. So a null answer is reported as a network
				// error, and any other failure as a wrong account or password.
				showCustomToast(json == null ? "网络错误" : "账号或密码错误");
			}
		});
	}

	/**
	 * What a successful login leaves, as Appstart does: the user's id and token for the chat
	 * link, the chat login, the cached name, password and account; then the main tabs.
	 */
	public static void loggedIn(Activity activity, String json, String loginName, String loginPass) throws Exception {
		JSONObject resultData = new JSONObject(json).getJSONObject("resultData");
		UserAccount userAccount = (UserAccount) BaseService.fromJsonToJava(resultData, UserAccount.class);
		// The id is stored as text, so a missing id becomes "null".
		PreferenceWrapper.put("userID", "" + userAccount.getId());
		// The password itself is kept as the chat token.
		PreferenceWrapper.put("token", loginPass);
		PreferenceWrapper.commit();
		MessageManager.getInstance().login(activity);
		ACache mCache = ACache.get(activity);
		mCache.put(Constants.SP_LOGINNAME, loginName);
		mCache.put(Constants.SP_PASSWORD, loginPass);
		mCache.put("userAccount", userAccount);
		Intent intent = new Intent(activity, MainTabActivity.class);
		// NEW_TASK with CLEAR_TASK removes every earlier screen, so back from the main tabs leaves
		// the app instead of returning to login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
