/*
 * Lets the logged-in user publish an activity for their school. inits loads the cached account and
 * the type names before any view uses them. Tapping the type field opens a list dialog, and the
 * choice fills the field through onItemClick; the header button runs loadData. loadData stops at
 * the first empty required field. Otherwise it sends all fields URL-encoded, together with the
 * account's id and school id, in a background task, and closes the screen when that succeeds.
 */
package com.welnotra.ui.welnotra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.dialog.SimpleListDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.LectureService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.util.StringUtils;

import java.net.URLEncoder;

/**
 * 发布活动: title, type (R.array.huodong_type), begin and end time, place are required; presenter
 * and content may be empty. A published activity returns "result" = "1" to the caller.
 */
public class JiangZuoAddActivity extends BaseActivity implements SimpleListDialog.onSimpleListItemClickListener {

	EditText et_HuodongTitle, et_type, et_beginTime, et_endTime, et_adrees, et_contactor, et_details;
	/**
	 * The dialog rows and this array share positions, so onItemClick can index it directly.
	 */
	String[] types;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiang_zuo_add);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		// Null when nothing is cached. The task then fails on getId, the catch returns false and
		// 发布失败 is shown.
		userAccount = (UserAccount) ACache.get(this).getAsObject("userAccount");
		types = getResources().getStringArray(R.array.huodong_type);
	}

	@Override
	protected void initViews() {
		et_HuodongTitle = (EditText) findViewById(R.id.et_HuodongTitle);
		et_type = (EditText) findViewById(R.id.et_type);
		et_beginTime = (EditText) findViewById(R.id.et_beginTime);
		et_endTime = (EditText) findViewById(R.id.et_endTime);
		et_adrees = (EditText) findViewById(R.id.et_adrees);
		et_contactor = (EditText) findViewById(R.id.et_contactor);
		et_details = (EditText) findViewById(R.id.et_details);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("发布活动");
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("完成");
	}

	@Override
	protected void initEvents() {
		et_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleListDialog dialog = new SimpleListDialog(JiangZuoAddActivity.this);
				dialog.setTitle("请选择类型");
				dialog.setTitleLineVisibility(View.GONE);
				dialog.setAdapter(new SimpleListDialogAdapter(JiangZuoAddActivity.this, types));
				dialog.setOnSimpleListItemClickListener(JiangZuoAddActivity.this);
				dialog.show();
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		et_type.setText(types[position]);
	}

	private void loadData() {
		// The two arrays run side by side, so the first field that StringUtils.isNull flags picks
		// its matching prompt. With only the title filled, the type field fails first: 请选择活动类型 is
		// shown and focus moves to that field.
		EditText[] required = { et_HuodongTitle, et_type, et_beginTime, et_endTime, et_adrees };
		String[] asks = { "请填写活动名称", "请选择活动类型", "请填写开始时间", "请填写结束时间", "请填写活动地点" };
		for (int i = 0; i < required.length; i++) {
			if (StringUtils.isNull(required[i])) {
				showCustomToast(asks[i]);
				required[i].requestFocus();
				return;
			}
		}
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog("正在提交,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The arguments go by position: type, begin, end, place, content, presenter,
					// title, then the user id and the school id.
					String json = new LectureService().addLecture(text(et_type), text(et_beginTime), text(et_endTime),
							text(et_adrees), text(et_details), text(et_contactor), text(et_HuodongTitle),
							userAccount.getId(), userAccount.getSchoolId());
					return BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showCustomToast("发布成功");
					returnResult("1");
				} else {
					showCustomToast("发布失败");
				}
			}
		});
	}

	/** The field's text, URL-encoded: the service posts values as they are. */
	private String text(EditText editText) throws Exception {
		// Trims the text, then encodes it as UTF-8 form data, so "a b&c" becomes "a+b%26c". An
		// encoding failure reaches the task's catch.
		return URLEncoder.encode(editText.getText().toString().trim(), "UTF-8");
	}

	public void returnResult(String result) {
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}
}
