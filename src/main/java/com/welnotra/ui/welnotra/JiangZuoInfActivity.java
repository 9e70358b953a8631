/*
 * Shows one activity passed in by the caller and lets its author delete it. inits reads the
 * lecture and the cached account first, because initDatas needs both to fill the texts and to
 * decide whether the header button appears. Deleting asks for confirmation and then runs
 * deleteLectureById in a background task. Only a success closes the screen.
 */
package com.welnotra.ui.welnotra;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotra.dialog.BaseDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.LectureService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.welnotra.model.Lecture;

/**
 * 活动详情 of the Serializable extra "lecture". Its author can delete it; the screen then returns
 * "result" = "1", so that the list reloads.
 */
public class JiangZuoInfActivity extends BaseActivity {

	TextView tv_Name, tv_typeName, tv_time, tv_address, tv_contactor, tv_schoolName, tv_details;
	Lecture lecture;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiang_zuo_inf);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		// The caller must attach the extra; with no extras at all, getExtras returns null and this
		// line throws.
		lecture = (Lecture) getIntent().getExtras().getSerializable("lecture");
		userAccount = (UserAccount) ACache.get(this).getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		tv_typeName = (TextView) findViewById(R.id.tv_typeName);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_contactor = (TextView) findViewById(R.id.tv_contactor);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_details = (TextView) findViewById(R.id.tv_details);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("活动详情");
		// The Long values are compared with equals, because == on boxed Longs compares the objects
		// themselves. With no cached account, the button stays hidden.
		if (userAccount != null && userAccount.getId().equals(lecture.getUserId())) {
			btn_edit.setVisibility(View.VISIBLE);
			btn_edit.setText("删除");
		}
		tv_Name.setText(lecture.getTitle());
		tv_typeName.setText(lecture.getType());
		// Shows the begin and end times joined by 至, each in the form the lecture gives it.
		tv_time.setText(lecture.getBeginsTime() + " 至 " + lecture.getEndsTime());
		tv_address.setText(lecture.getLocation());
		tv_contactor.setText(lecture.getPresenter());
		tv_schoolName.setText(lecture.getSchoolName());
		tv_details.setText(lecture.getContent());
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only 是 calls delete; 否 just closes the dialog.
				BaseDialog.getDialog(JiangZuoInfActivity.this, "删除", "是否删除这条活动", "是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete();
					}
				}, "否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	private void delete() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// Stays on screen until onPostExecute dismisses it, whatever the outcome.
				showLoadingDialog("正在提交,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Any exception, as well as a failed answer, returns false.
					return BaseService.getBooleanByResult(new LectureService().deleteLectureById(lecture.getId()));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showCustomToast("删除成功");
					setResult(RESULT_OK, new Intent().putExtra("result", "1"));
					finish();
				} else {
					// The screen stays open after a failure, so the user can try again.
					showCustomToast("网络错误");
				}
			}
		});
	}
}
