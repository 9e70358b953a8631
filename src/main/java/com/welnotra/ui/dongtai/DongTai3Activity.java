/*
 * Shows a plain list backed by a MiMiAdapter built from this activity alone; onCreate calls the
 * four setup steps in order, and only the view and data steps do anything.
 */
package com.welnotra.ui.dongtai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.adapter.MiMiAdapter;

public class DongTai3Activity extends Activity {
	
	private ListView list;
	MiMiAdapter miMiAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dongtai_3);
		init();
		initView();
		initData();
		iniController();
	}
	/**
	 * 初始化
	 */
	public void init(){
		
	}
	/**
	 * 初始化view
	 */
	public void initView(){
		list = (ListView) findViewById(R.id.list);
		list.setVerticalScrollBarEnabled(false);//去掉滚动条
	}
	/**
	 * 初始数据
	 */
	public void initData(){
		// The adapter gets only the context, so its rows come from the adapter itself.
		miMiAdapter = new MiMiAdapter(this);
		list.setAdapter(miMiAdapter);
	}
	/**
	 * 监听
	 */
	public void iniController(){
		
	}

}
