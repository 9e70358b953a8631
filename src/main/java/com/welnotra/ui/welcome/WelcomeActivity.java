/*
 * Entry screen for users without saved credentials: it binds the register and login buttons,
 * slides the control bar up with an animation, and sends each button to its screen.
 */
package com.welnotra.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.login.LoginActivity;
import com.welnotra.ui.register.RegisterActivity;

/**
 * 
 * ClassName: WelcomeActivity
 * 
 * Function: 欢迎页
 */

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 注册按钮
	 */
	private Button					mBtnRegister;

	/**
	 * 登录按钮
	 */
	private Button					mBtnLogin;

	/**
	 * 控制栏
	 */
	private LinearLayout			mLinearCtrlbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// initViews() must run before initEvents() and showWelcomeAnimation(), because both
		// dereference the views it looks up.
		inits();
		initViews();
		initDatas();
		initEvents();
		showWelcomeAnimation();
	}

	@Override
	protected void inits() {

	}

	@Override
	protected void initViews() {
		mLinearCtrlbar = (LinearLayout) findViewById(R.id.welcome_linear_ctrlbar);
		mBtnRegister = (Button) findViewById(R.id.welcome_btn_register);
		mBtnLogin = (Button) findViewById(R.id.welcome_btn_login);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvents() {
		mBtnRegister.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	private void showWelcomeAnimation() {
		mLinearCtrlbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_ctrlbar_slideup));
	}

	@Override
	public void onClick(View v) {
		// Clicks come only from the two buttons registered in initEvents(); any other id falls
		// through with no action.
		switch (v.getId()) {
			case R.id.welcome_btn_register:
				Intent i = new Intent(this, RegisterActivity.class);
				startActivity(i);
				// Only the register path overrides the transition; login goes through the base
				// class's startActivity(Class) helper.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit); // 拉升效果 
				break;
			case R.id.welcome_btn_login:
				startActivity(LoginActivity.class);
				break;
		}
	}

}
