/*
 * Collects feedback text and an optional contact detail, and sends them with the cached user's id.
 * The done button checks that the feedback field is filled, then queues an AsyncTask that shows a
 * loading dialog and calls RegisterService.insertOpinion in the background. On success it shows a
 * toast and closes the screen; on failure the screen stays open with the input kept.
 */
package com.welnotra.ui.wo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.RegisterService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.util.StringUtils;

/**
 * 意见反馈
 */
public class OpinionActivity extends BaseActivity {

	EditText et_detail; // 意见内容
	EditText et_contact; // 联系方式
	private ACache mCache;

	UserAccount userAccount;
	
	RegisterService registerService=new RegisterService();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	protected void inits() {
		mCache = ACache.get(this);
		// The cached account supplies the id sent with the feedback.
		userAccount=(UserAccount) mCache.getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_detail = (EditText) findViewById(R.id.et_detail);
		et_contact = (EditText) findViewById(R.id.et_contact);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("意见反馈");
		// The edit button is reused as the done button.
		btn_edit.setText("完成");
		btn_edit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the feedback field is required; the contact field may be empty.
				if (StringUtils.isNull(et_detail)) {
					showCustomToast("请填写你的意见");
					et_detail.requestFocus();
				} else {
					putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showLoadingDialog("数据提交中,请稍后...");
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							Boolean flag=false;
							try {
								String json=registerService.insertOpinion(
										userAccount.getId(),
										et_detail.getText().toString(),
										et_contact.getText().toString());
								// Any exception leaves flag false, so it shows the same
								// network-error toast as a rejected result.
								flag=BaseService.getBooleanByResult(json);
							} catch (Exception e) {
							}
							return flag;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// The dialog is dismissed before the branch, so it closes on both
							// outcomes.
							dismissLoadingDialog();
							if (result) {
								showCustomToast("发布成功");
								// The screen closes only after a successful submit.
								OpinionActivity.this.finish();
							} else {
								showCustomToast("网络错误");
							}
						}
					});
				}
			}
		});
	}
}
