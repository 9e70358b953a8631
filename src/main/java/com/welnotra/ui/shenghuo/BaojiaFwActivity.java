/*
 * Displays one of three static help pages, chosen by the integer fwType taken from the launching
 * intent's extras. Value 1 shows the after-sales image, 2 shows the buying-tips text, and any
 * other value shows the anti-fraud text.
 */
package com.welnotra.ui.shenghuo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;

/**
 * 售后服务、购机技巧、防骗技巧说明页面
 */
public class BaojiaFwActivity extends BaseActivity{

	private int fwType;
	
	private ImageView iv_image;
	private TextView tv_nr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baojia_fw);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}
	
	@Override
	protected void inits() {
		// Read before initDatas runs, because initDatas picks the title and content from it.
		fwType = getIntent().getExtras().getInt("fwType");
	}

	
	@Override
	protected void initViews() {
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_nr = (TextView) findViewById(R.id.tv_nr);
	}

	@Override
	protected void initDatas() {
		
		// Only one of the image and the text view is made visible in each branch. Anything other
		// than 1 or 2, including the default 0 for a missing key, falls into the last branch.
		if(fwType==1){
			tv_title.setText("售后服务");
			iv_image.setVisibility(View.VISIBLE);
			tv_nr.setVisibility(View.GONE);
		}else if(fwType==2){
			tv_title.setText("购机技巧");
			iv_image.setVisibility(View.GONE);
			tv_nr.setVisibility(View.VISIBLE);
			tv_nr.setText(R.string.bj_gjjq_nr);
		}else{
			tv_title.setText("防骗技巧");
			iv_image.setVisibility(View.GONE);
			tv_nr.setVisibility(View.VISIBLE);
			tv_nr.setText(R.string.bj_fpjq_nr);
		}
	}

	@Override
	protected void initEvents() {
		
	}
}
