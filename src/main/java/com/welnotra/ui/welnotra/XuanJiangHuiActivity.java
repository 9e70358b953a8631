/*
 * Lecture list screen: onCreate sets the layout and then runs its setup steps in view, value,
 * listener order, finding the ListView and hiding its scrollbar.
 */
package com.welnotra.ui.welnotra;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.welnotra.ui.R;
import com.welnotra.ui.welnotra.adapter.JiangZuoAdapter;

public class XuanJiangHuiActivity extends Activity {
	private ListView					list;
	
	JiangZuoAdapter JiangZuoAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welnotra_xuanjianghui);
		initView();
		initVaule();
		initListener();
	}
	private void initView() {
		list = (ListView) findViewById(R.id.list);
		list.setVerticalScrollBarEnabled(false);
	}
	private void initVaule() {

	}
	private void initListener() {

	}
}
