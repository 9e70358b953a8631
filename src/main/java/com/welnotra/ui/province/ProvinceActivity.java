/*
 * Shows a fixed list of provinces and opens SchoolActivity for the one tapped, then waits for a
 * school to come back. When a school returns with RESULT_OK, it is repacked for this screen's
 * caller and this screen closes too, so the caller gets the school in a single step.
 */
package com.welnotra.ui.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.school.SchoolActivity;

/**
 * 选择学校: pick a province, then one of its schools (SchoolActivity). The school comes back to the
 * caller as "schoolName" and "schoolId".
 */
public class ProvinceActivity extends BaseActivity {

	/**
	 * List positions map straight onto this array, so the click handler reads the tapped province
	 * by its position.
	 */
	private static final String[] provinces = { "北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林",
			"黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州",
			"云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾" };
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provincelist);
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
		lv = (ListView) findViewById(R.id.listview_province);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("省份");
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_1, provinces));
	}

	@Override
	protected void initEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ProvinceActivity.this, SchoolActivity.class);
				i.putExtra("provinceName", provinces[position]);
				// Request code 1 is the only request this screen makes, so onActivityResult does
				// not check the code.
				startActivityForResult(i, 1);
			}
		});
	}

	/** SchoolActivity gives the school's id as "id"; the callers read it as "schoolId". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the school list returns no data, so this screen stays open and another
		// province can be picked.
		if (resultCode == RESULT_OK && data != null) {
			Intent i = new Intent();
			i.putExtra("schoolName", data.getStringExtra("schoolName"));
			i.putExtra("schoolId", data.getStringExtra("id"));
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
}
