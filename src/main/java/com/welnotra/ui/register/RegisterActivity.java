/*
 * Collects a new user's details and checks them on the device, then registers and logs in over the
 * network off the main thread. The school and the college come from picker screens through
 * onActivityResult and stay in fields until register reads them. Age and constellation are worked
 * out from the birthday picker and read back from their labels. register checks the fields in a
 * fixed order and reports the first one missing. Only when every check passes does the background
 * task ask whether the phone is free, create the account and log in, then hand the login answer to
 * LoginActivity.loggedIn on the main thread.
 */
package com.welnotra.ui.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnotra.service.BaseService;
import com.welnotra.service.LoginService;
import com.welnotra.service.RegisterService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.login.LoginActivity;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.school.CollegeTypeActivity;

import java.util.Calendar;

/**
 * 注册: phone (the account), password, name, sex, school, college, grade, 学制 and birthday (for age
 * and constellation). A phone already registered is refused; a new account is logged in at once.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener {

	/**
	 * The day on which the sign changes in each month, with month 0 being January. A day before
	 * the edge keeps stars[month]; any later day takes the next sign. For month 0, day 1: 1 < 20
	 * gives stars[0]. For month 11, day 25: 25 is not below 22, so the result is stars[12].
	 */
	private static final int[] starEdges = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * Thirteen entries with 摩羯座 at both ends, so late days in month 11 can use month + 1 without
	 * wrapping round.
	 */
	private static final String[] stars = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };
	private EditText mEtPhone, mEtPwd, mEtRePwd, mEtName;
	private RadioGroup mRgGender;
	private TextView mHtvSchool, mHtvAcademic, mHtvAge, mHtvConstellation;
	private Spinner mSpGrade, mSpXuezhi;
	private DatePicker mDpBirthday;
	private Button mBtnRegister;
	/**
	 * Null until the matching picker returns; register will not go on while schoolId or collegeId
	 * is null.
	 */
	private String schoolId, schoolName, collegeId, collegeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		mEtPhone = (EditText) findViewById(R.id.reg_phone_et_phone);
		mEtPwd = (EditText) findViewById(R.id.reg_setpwd_et_pwd);
		mEtRePwd = (EditText) findViewById(R.id.reg_setpwd_et_repwd);
		mEtName = (EditText) findViewById(R.id.reg_baseinfo_et_name);
		mRgGender = (RadioGroup) findViewById(R.id.reg_baseinfo_rg_gender);
		mHtvSchool = (TextView) findViewById(R.id.reg_baseinfo_school);
		mHtvAcademic = (TextView) findViewById(R.id.reg_baseinfo_academic);
		mSpGrade = (Spinner) findViewById(R.id.reg_baseinfo_grade);
		mSpXuezhi = (Spinner) findViewById(R.id.reg_baseinfo_xuezhi);
		mDpBirthday = (DatePicker) findViewById(R.id.reg_birthday_dp_birthday);
		mHtvAge = (TextView) findViewById(R.id.reg_birthday_htv_age);
		mHtvConstellation = (TextView) findViewById(R.id.reg_birthday_htv_constellation);
		mBtnRegister = (Button) findViewById(R.id.reg_btn_next);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("注册");
		// DatePicker months count from 0, so 0 is January. init does not call the listener, so the
		// direct call below fills the labels.
		mDpBirthday.init(1995, 0, 1, this);
		onDateChanged(mDpBirthday, 1995, 0, 1);
	}

	@Override
	protected void initEvents() {
		mHtvSchool.setOnClickListener(this);
		mHtvAcademic.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		// Takes one year off while this year's birthday is still ahead. For example, born in month
		// 5 with the current month 3 gives one year less than the difference of the years.
		if (now.get(Calendar.MONTH) < month || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		mHtvAge.setText(String.valueOf(age));
		mHtvConstellation.setText(day < starEdges[month] ? stars[month] : stars[month + 1]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Code 1 is ProvinceActivity, which returns "schoolId"; code 2 is CollegeTypeActivity,
		// whose id is read here as "id".
		if (requestCode == 1) {
			schoolName = data.getStringExtra("schoolName");
			schoolId = data.getStringExtra("schoolId");
			mHtvSchool.setText(schoolName);
		} else if (requestCode == 2) {
			collegeName = data.getStringExtra("collegeName");
			collegeId = data.getStringExtra("id");
			mHtvAcademic.setText(collegeName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_baseinfo_school:
			startActivityForResult(new Intent(this, ProvinceActivity.class), 1);
			break;
		case R.id.reg_baseinfo_academic:
			startActivityForResult(new Intent(this, CollegeTypeActivity.class), 2);
			break;
		case R.id.reg_btn_next:
			register();
			break;
		}
	}

	private void register() {
		final String phone = mEtPhone.getText().toString().trim();
		final String pwd = mEtPwd.getText().toString();
		final String name = mEtName.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showCustomToast("请输入手机号");
		} else if (TextUtils.isEmpty(pwd)) {
			showCustomToast("请输入密码");
		} else if (!pwd.equals(mEtRePwd.getText().toString())) {
			showCustomToast("两次输入的密码不一致");
		} else if (TextUtils.isEmpty(name)) {
			showCustomToast("请输入姓名");
		} else if (schoolId == null) {
			showCustomToast("请选择学校");
		} else if (collegeId == null) {
			showCustomToast("请选择专业");
		} else {
			// The female button gives 1; any other button, or no button checked, gives 0.
			final int sex = mRgGender.getCheckedRadioButtonId() == R.id.reg_baseinfo_rb_female ? 1 : 0;
			final String grade = mSpGrade.getSelectedItem().toString();
			final String xuezhi = mSpXuezhi.getSelectedItem().toString();
			final String age = mHtvAge.getText().toString();
			final String constellation = mHtvConstellation.getText().toString();
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				String json;
				// Stays as it is when an exception ends the background work, because the catch
				// returns without setting a message.
				String msg = "网络错误";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadingDialog("正在注册,请稍后...");
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						RegisterService registerService = new RegisterService();
						// A phone number already in use stops here, before any account is created.
						if (!BaseService.getBooleanByResult(registerService.isNotPhone(phone))) {
							msg = "该手机号已注册";
							return false;
						}
						if (!BaseService.getBooleanByResult(registerService.register(phone, pwd, name, sex, schoolId,
								schoolName, collegeId, collegeName, grade, xuezhi, age, constellation))) {
							msg = "注册失败";
							return false;
						}
						// Logs in with the same phone and password and keeps the answer for
						// onPostExecute.
						json = new LoginService().login(phone, pwd);
						return BaseService.getBooleanByResult(json);
					} catch (Exception e) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					// If loggedIn throws, the trace is printed and the toast below shows msg
					// instead.
					try {
						if (result) {
							LoginActivity.loggedIn(RegisterActivity.this, json, phone, pwd);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					showCustomToast(msg);
				}
			});
		}
	}
}
