/*
 * Edits one text of the logged-in user, the nickname or the signature as the "type" extra chooses,
 * starting from the cached account's current value. Pressing 完成 posts the trimmed text to the
 * server on a background task. Only when the server's result says success is the same field
 * changed on the cached UserAccount and written back under "userAccount"; the screen then closes
 * with RESULT_OK. Any failure keeps the screen open with an error toast.
 */
package com.welnotra.ui.wo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.RegisterService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;

/**
 * 修改昵称 ("type" 0) or 个性签名 ("type" 1): saves the text on the server, then in the cached account,
 * which ProfileActivity reads again when this screen closes.
 */
public class ProfileNameActivity extends BaseActivity {

	private ACache mCache;
	private UserAccount userAccount;
	private int type;
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_profile_name);
		// inits must run before initDatas, which reads the account and the type that inits loads.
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
		// Any value other than 0 is treated as the signature, both for the title and for the field
		// sent.
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void initViews() {
		et_name = (EditText) findViewById(R.id.et_name);
	}

	@Override
	protected void initDatas() {
		tv_title.setText(type == 0 ? "修改昵称" : "个性签名");
		btn_edit.setText("完成");
		btn_edit.setVisibility(View.VISIBLE);
		et_name.setText(type == 0 ? userAccount.getName() : userAccount.getPersonalitySignature());
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = et_name.getText().toString().trim();
				// Only the nickname must be non-empty; an empty signature is sent as "" and clears
				// it.
				if (type == 0 && text.length() == 0) {
					showCustomToast("请填写昵称");
					return;
				}
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						showLoadingDialog("正在提交,请稍后...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Any exception, from the network or from parsing, ends as false and
							// so as the 网络错误 toast.
							return BaseService.getBooleanByResult(new RegisterService().updateUserInfo(
									type == 0 ? "name" : "personalitySignature", text, userAccount.getId()));
						} catch (Exception e) {
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						dismissLoadingDialog();
						if (result) {
							if (type == 0) {
								userAccount.setName(text);
							} else {
								userAccount.setPersonalitySignature(text);
							}
							// Written back so that other screens reading "userAccount" see the new
							// text without asking the server.
							mCache.put("userAccount", userAccount);
							setResult(RESULT_OK);
							finish();
						} else {
							showCustomToast("网络错误");
						}
					}
				});
			}
		});
	}
}
