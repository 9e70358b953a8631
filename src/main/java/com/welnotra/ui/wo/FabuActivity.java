/*
 * Shows a menu of four rows, and tapping a row opens a separate list activity. The signed-in
 * account is read from the ACache store during setup. The first two row handlers pass that
 * account's id as a string extra "userId" with a fixed "name" extra, and the other two rows start
 * their activities with no extras. onCreate calls setContentView before the view lookups in
 * initViews, and it attaches the listeners in initEvents last, after those rows have been fetched.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;

public class FabuActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	private Button btn_edit;
	RelativeLayout rl_shuoshuo;
	RelativeLayout rl_huodong;
	RelativeLayout rl_ershoushu;
	RelativeLayout rl_tiaozaoshichang;// 跳骚市场
	private ACache mCache;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_fabu);
		this.initHead();
		this.inits();
		this.initViews();
		this.initDatas();
		this.initEvents();
	}

	/**
	 * Loads the UserAccount cached under the key "userAccount". The first two click handlers read
	 * its id, so they expect the cache to hold an account by the time a row is tapped.
	 */
	protected void inits() {
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}

	protected void initViews() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		// 标题
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		btn_edit = (Button) this.findViewById(R.id.btn_edit);

		rl_shuoshuo = (RelativeLayout) this.findViewById(R.id.rl_shuoshuo);
		rl_huodong = (RelativeLayout) this.findViewById(R.id.rl_huodong);
		rl_ershoushu = (RelativeLayout) this.findViewById(R.id.rl_ershoushu);
		rl_tiaozaoshichang = (RelativeLayout) this
				.findViewById(R.id.rl_tiaozaoshichang);

	}

	@Override
	protected void initDatas() {
		// Only the title is set here; the edit button fetched in initViews keeps whatever
		// visibility the layout gives it.
		tv_title.setText("我的发布");
	}

	@Override
	protected void initEvents() {
		rl_shuoshuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FabuActivity.this,
						FabuDongtaiActivity.class);
				Bundle bundle = new Bundle();
				// The id becomes a string by concatenation with an empty string, so an id of 42 is
				// sent as "42"; FabuDongtaiActivity reads it back with getStringExtra.
				bundle.putString("userId", userAccount.getId() + "");
				bundle.putString("name", "我的");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		rl_huodong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FabuActivity.this,
						FabuJiangZuoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", userAccount.getId() + "");
				bundle.putString("name", "我的");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// This row and the next pass no extras, so their target screens decide on their own whose
		// entries to show.
		rl_ershoushu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FabuActivity.this,
						FabuSecondActivity.class);
				startActivity(intent);
			}
		});

		rl_tiaozaoshichang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FabuActivity.this,
						FabuFleaActivity.class);
				startActivity(intent);
			}
		});
	}
}
