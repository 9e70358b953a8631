/*
 * Hosts two tabs: a chat tab that shows WeChatActivity and a contacts tab that shows
 * AddressActivity. A header button labelled 群聊 opens SelectContactActivity to start a group chat.
 * onCreate stores the running instance in the static field before it builds the views and tabs, so
 * other screens can reach this activity through AddressMainActivity.instance.
 */
package com.welnotra.ui.address;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.DongTai1Activity;
import com.welnotra.ui.dongtai.DongTai2Activity;
import com.welnotra.xmpp.activity.contact.SelectContactActivity;
import com.welnotra.xmpp.activity.wechat.WeChatActivity;

public class AddressMainActivity extends TabActivity  implements View.OnClickListener {

	private TabHost mTabHost;
	private TextView text;
	private TextView mesageText;
	/**
	 * Set in onCreate and never cleared in this class, so it points at the most recently created
	 * instance.
	 */
	public  static AddressMainActivity instance=null;
	Button btn_create_chat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_main);
		instance=this;
		initViews();
		initTabs();
	}
	private void initViews() {
		mTabHost = getTabHost();
		btn_create_chat = (Button) findViewById(R.id.btn_create_chat);
		btn_create_chat.setText("群聊");
		btn_create_chat.setOnClickListener(this);
	}

	private void initTabs() {
		LayoutInflater flater=LayoutInflater.from(this);
		TabHost.TabSpec nearby;
		TabHost.TabSpec nearby_feeds;
		// Each tab gets its own inflated header. The left and right layouts both use the tv_text
		// id, so the same lookup fills either label.
		View view = flater.inflate(R.layout.head_dongtai_left, null );
		text = (TextView) view.findViewById(R.id.tv_text);
		text.setText("  聊天");
		// Tab tags are the class names of DongTai1Activity and DongTai2Activity, while the content
		// comes from the intents; the two tags stay distinct.
		nearby = mTabHost.newTabSpec(DongTai1Activity.class.getName()).setIndicator(view);
		nearby.setContent(new Intent(this, WeChatActivity.class));
		mTabHost.addTab(nearby);
		view = flater.inflate(R.layout.head_dongtai_rigth, null );
		mesageText =(TextView) view.findViewById(R.id.tv_text);
		mesageText.setText("联系人  ");
	
		nearby_feeds = mTabHost.newTabSpec(DongTai2Activity.class.getName()).setIndicator(view);
		nearby_feeds.setContent(new Intent(this, AddressActivity.class));
		mTabHost.addTab(nearby_feeds);
	}
	//学校，专业地址转换
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1://好友刷新
			try {
				String isupdate = data.getStringExtra("result");
				isupdate.equals("1");
			} catch (Exception e) {}
			break;
		case 2://选择学校返回
			try {
				String schoolName = data.getStringExtra("schoolName");
				String schoolId = data.getStringExtra("schoolId");
			} catch (Exception e) {}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the group chat button is handled; clicks from any other view fall through.
		case R.id.btn_create_chat:
			//新建群聊
			startActivity(new Intent(this, SelectContactActivity.class));
			break;
		}
	}
	}
