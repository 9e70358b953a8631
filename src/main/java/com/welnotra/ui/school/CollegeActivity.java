/*
 * Lists the colleges of the type whose id arrives as the "id" extra, with search filtering and an
 * alphabetic index bar, and returns the picked college to the caller. onCreate calls its own init,
 * initView, loadData and initEvent, while the BaseActivity hooks at the end are left empty.
 * loadData fetches JSON in the background through SchoolService and turns resultData into College
 * objects in list. setAdapter then binds them to the ListView and the QuickAlphabeticBar, and a
 * tap returns collegeName and id with RESULT_OK.
 */
package com.welnotra.ui.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnotra.adapter.CollegeAdapter;
import com.welnotra.service.BaseService;
import com.welnotra.service.SchoolService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.school.model.College;
import com.welnotra.view.QuickAlphabeticBar;
import com.welnotra.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollegeActivity extends BaseActivity {
	private ListView schoolList;
	private QuickAlphabeticBar alpha;
	private SlidingLinearLayout slidingid;
	private LinearLayout linear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_school);
		schoolList = (ListView) findViewById(R.id.acbuwa_list);

		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		init();
		initHead();
		initView();
		loadData();
		initEvent();
	}

	private List<College> list = new ArrayList<College>();
	int i = 0;
	private CollegeAdapter adapter;
	private EditText search_text;
	String id = "";
	SchoolService schoolService = new SchoolService();

	private void init() {

		// Set by CollegeTypeActivity to the chosen type's id and sent unchanged to getCollegeById.
		id = this.getIntent().getStringExtra("id");
	}

	private void initView() {
		search_text = (EditText) findViewById(R.id.choose_school_search);
		linear = (LinearLayout) findViewById(R.id.linear);
		slidingid = (SlidingLinearLayout)findViewById(R.id.slidingid);
		
	}

	public void loadData() {
		tv_title.setText("专业");
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			// Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
			// visible on the UI thread.
			String json = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("数据加载中请稍等...");

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				// Any exception, such as a network failure, leaves result false, so only the
				// network-error toast appears.
				try {
					 json = schoolService.getCollegeById(id);
					
					result = BaseService.getBooleanByResult(json);
				} catch (Exception e) {

				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					// Cleared first so a reload replaces earlier colleges rather than appending;
					// if parsing throws partway, setAdapter is skipped for this response.
					list.clear();
					try {
						
						JSONObject jsonObject = new JSONObject(json);
						JSONArray jsonArray = jsonObject
								.getJSONArray("resultData");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = (JSONObject) jsonArray.get(i);
							College college = new College();
							college = (College) BaseService.fromJsonToJava(
									js, college.getClass());
							list.add(college);
						}

						
						if (list.size() > 0) {

							
							setAdapter(list);

						} else {
							
							// With no colleges, slidingid, the index bar and linear are hidden
							// instead of showing an empty list.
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

			}
		});

	}

	private void initEvent() {
		search_text.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
				if (s != null && adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the list's current adapter rather than from list, so the
				// position is resolved against whatever that adapter currently returns.
				College college = (College) schoolList.getAdapter().getItem(
						position);
				returnResult(college.getCollegeName(), String.valueOf(college
						.getId()));
			}

		});

	}

	public void returnResult(String collegeName, String id) {

		// Closes the soft keyboard, which the search field may have raised, before leaving.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		Intent i = new Intent();
		i.putExtra("collegeName", collegeName);
		i.putExtra("id", id);

		setResult(Activity.RESULT_OK, i);

		finish();
	}

	private void setAdapter(List<College> list) {
		adapter = new CollegeAdapter(this, list, alpha);

		schoolList.setAdapter(adapter);

		// alpha is set up after the adapter is attached and is given its current measured height
		// before being shown.
		alpha.init(this);
		alpha.setListView(schoolList);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);

	}

	public void updateList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void inits() {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initDatas() {
		
	}

}
