/*
 * Shows the picture at the path passed in the "path" extra in a zoomable view, with a back button
 * and a delete button. Both buttons end the screen through returnResult with RESULT_OK, setting
 * "result" to "0" or "1" and echoing the path back. The caller then decides what to do, for
 * example whether to delete the image.
 */
package com.welnotra.ui.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.util.ImageUtils;
import uk.co.senab.photoview.PhotoView;

public class ImageBrowserActivity extends BaseActivity {

	Button btn_back;
	TextView tv_title;
	Button btn_edit;
	PhotoView pv_zhaopian;
	
	String id = "";
	
	String path;//图片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		// inits must run before initDatas, because initDatas loads the bitmap from path, which
		// inits reads from the intent.
		inits();
		// initViews must run after setContentView, or findViewById would find no views.
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		//获取传递过来的图片地址
		path = getIntent().getStringExtra("path");
	}

	@Override
	protected void initViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		pv_zhaopian = (PhotoView) findViewById(R.id.pv_zhaopian);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("预览照片");
		btn_edit.setText("删除");
		btn_edit.setVisibility(View.VISIBLE);
		pv_zhaopian.setImageBitmap(ImageUtils.getBitmapByPath(path));
	}

	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				returnResult("0");
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				returnResult("1");
			}
		});
	}
	
	/**
	 * 带返回值关闭本页
	 */
	public void returnResult(String result) {
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putExtra("result", result);
		// The path is sent back so the caller can tell which image the result refers to.
		intent.putExtra("path", path);
		// 设置返回数据
		this.setResult(RESULT_OK, intent);
		// 关闭Activity
		finish();
	}
}
