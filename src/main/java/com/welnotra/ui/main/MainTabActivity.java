/*
 * Hosts five child activities as bottom tabs and keeps the chosen tab in step with incoming
 * intents. onCreate builds the tabs in a fixed order and then applies the intent's choice, so
 * "tab_index" counts from 0 in the order initTabs adds them. A later intent to the running screen
 * goes through onNewIntent and picks a tab the same way. The logout subscriber stays registered
 * from onCreate to onDestroy.
 */
package com.welnotra.ui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.address.AddressMainActivity;
import com.welnotra.ui.address.UserActivity;
import com.welnotra.ui.dongtai.DongTaiMainActivity;
import com.welnotra.ui.shenghuo.ShengHuoActivity;
import com.welnotra.ui.wo.WoActivity;

import de.greenrobot.event.EventBus;

/**
 * The main screen: five tabs at the bottom, 动态, 发现, 消息, 微校 and 我. The String extra "tab_index"
 * selects a tab (the message notification opens 消息 with "2"). Log out ("event.logout") closes it.
 */
public class MainTabActivity extends TabActivity {

	private TabHost mTabHost;
	/**
	 * Final, so the same object that is registered in onCreate is the one unregistered in
	 * onDestroy.
	 */
	private final BaseActivity.LogoutSubscriber mLogoutSubscriber = new BaseActivity.LogoutSubscriber(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		mTabHost = getTabHost();
		initTabs();
		// Must come after initTabs, because there is no tab to select before the tabs exist.
		selectTab(getIntent());
		EventBus.getDefault().register(mLogoutSubscriber);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the bus from keeping a reference to this finished activity.
		EventBus.getDefault().unregister(mLogoutSubscriber);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this intent and not the launch
		// intent.
		setIntent(intent);
		selectTab(intent);
	}

	private void initTabs() {
		addTab(R.layout.bottombar_tab_site, DongTaiMainActivity.class);
		addTab(R.layout.bottombar_tab_nearby, ShengHuoActivity.class);
		addTab(R.layout.bottombar_tab_chat, AddressMainActivity.class);
		addTab(R.layout.bottombar_tab_friend, UserActivity.class);
		addTab(R.layout.bottombar_tab_profile, WoActivity.class);
	}

	private void addTab(int indicator, Class<?> screen) {
		View view = LayoutInflater.from(this).inflate(indicator, null);
		// The tag is the current tab count, so the tags run "0" to "4" in the order the tabs are
		// added.
		TabHost.TabSpec spec = mTabHost.newTabSpec(String.valueOf(mTabHost.getTabWidget().getTabCount()))
				.setIndicator(view).setContent(new Intent(this, screen));
		mTabHost.addTab(spec);
	}

	private void selectTab(Intent intent) {
		String index = intent.getStringExtra("tab_index");
		if (index != null) {
			mTabHost.setCurrentTab(Integer.parseInt(index));
		}
	}
}
