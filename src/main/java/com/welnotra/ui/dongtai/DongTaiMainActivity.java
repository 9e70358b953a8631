/*
 * Hosts two tabs, DongTai1Activity and DongTai2Activity, each tagged with its class name, under a
 * shared publish button that opens ReleaseShuoShuoActivity for a result. Results arriving here are
 * passed on to DongTai1Activity. For request 1 it is always looked up by its tab tag. For requests
 * 2 and 3 it is reached only if it is the tab currently shown.
 */
package com.welnotra.ui.dongtai;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.ui.release.ReleaseShuoShuoActivity;

public class DongTaiMainActivity extends TabActivity {

	Button btn_edit;
	
	
	private TabHost mTabHost;
	/**
	 * Set to the latest created instance in onCreate.
	 */
	public static DongTaiMainActivity instance =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai_maintabs);
		
		
		instance = this;
		
		initViews();
		initTabs();

	}

	
	private void initViews() {
		mTabHost = getTabHost();
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setText("发布");
		btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(DongTaiMainActivity.this,ReleaseShuoShuoActivity.class);
				// Request code 1 routes the publish result through case 1 below.
				startActivityForResult(intent,1);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.fade_out);
			}
		});
		
	}	

	private void initTabs() {
		LayoutInflater inflater = LayoutInflater.from(this);

		//全部
		View quanbuView = inflater.inflate(R.layout.head_dongtai_left, null);
		((TextView) quanbuView.findViewById(R.id.tv_text)).setText("  全部");
		// The tag is the class name, which onActivityResult uses to find this tab's activity.
		TabHost.TabSpec nearbyTabSpec = mTabHost.newTabSpec(DongTai1Activity.class.getName())
				.setIndicator(quanbuView);
		nearbyTabSpec.setContent(new Intent(this, DongTai1Activity.class));
		mTabHost.addTab(nearbyTabSpec);

		//关注
		View guanzhuView = inflater.inflate(R.layout.head_dongtai_rigth, null);
		((TextView) guanzhuView.findViewById(R.id.tv_text)).setText("关注  ");
		TabHost.TabSpec nearbyFeedsTabSpec = mTabHost.newTabSpec(
				DongTai2Activity.class.getName()).setIndicator(guanzhuView);
		nearbyFeedsTabSpec.setContent(new Intent(this,
				DongTai2Activity.class));
		mTabHost.addTab(nearbyFeedsTabSpec);
	}

	//onActivityResult回调
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		
		// 当前标签页可能是DongTai2Activity
		Activity current = getLocalActivityManager().getCurrentActivity();
		DongTai1Activity currentActivity = current instanceof DongTai1Activity ? (DongTai1Activity) current : null;
		
		switch (requestCode) {
		case 1://发布完回调
			// Any failure here, such as the tab's activity not existing, is swallowed.
			try {
				((DongTai1Activity) getLocalActivityManager().getActivity(DongTai1Activity.class.getName())).onChildActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {}
			break;
		// Requests 2 and 3 are dropped when the current tab is DongTai2Activity.
		case 2:
			if (currentActivity != null)
				currentActivity.onChildActivityResult(requestCode, resultCode,data);//回调给DongTai1Activity
			break;
		case 3:
			if (currentActivity != null)
				currentActivity.onChildActivityResult(requestCode, resultCode,data);//回调给DongTai1Activity
			break;
		default:
			break;
		}
	}

}
