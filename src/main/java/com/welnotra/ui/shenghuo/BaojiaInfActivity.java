/*
 * Shows the detail page for one Goods object passed in as a serializable intent extra: its name as
 * the title, its brief, its price and its first image. Tapping the image opens a viewer over all
 * of the item's image URLs. The two phone rows start a call, and the three help entries open
 * BaojiaFwActivity with fwType 1, 2 or 3.
 */
package com.welnotra.ui.shenghuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.dialog.BaseDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.model.Goods;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.util.ArrayList;

/**
 * 电脑报价详情页面
 */
public class BaojiaInfActivity extends BaseActivity {
	
	private ACache mCache;
	private UserAccount userAccount;
	private Goods goods = new Goods();
	
	private AsyncImageView image;//图片
	private TextView tv_brief;//描述
	private TextView tv_price;//报价
	private LinearLayout ll_shfw;//售后服务
	private TextView tv_gjjq;//购机技巧
	private TextView tv_fpjq;//防骗技巧
	private RelativeLayout rl_dh1;//电话1
	private TextView tv_dh1;//电话1
	private RelativeLayout rl_dh2;//电话2
	private TextView tv_dh2;//电话2
	
	private BaseDialog mBaseDialog;//提示框
	private ArrayList<String> arrayList = new ArrayList<String>();//图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baojia_inf);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}
	
	@Override
	protected void inits() {
		// This replaces the placeholder Goods created at field initialisation. It must run before
		// initDatas, which reads it.
		goods = (Goods) getIntent().getExtras().getSerializable("goods");
		
		//从本地获取用户信息
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}

	
	@Override
	protected void initViews() {
		image = (AsyncImageView) findViewById(R.id.image);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_price = (TextView) findViewById(R.id.tv_price);
		ll_shfw = (LinearLayout) findViewById(R.id.ll_shfw);
		rl_dh1 = (RelativeLayout) findViewById(R.id.rl_dh1);
		rl_dh2 = (RelativeLayout) findViewById(R.id.rl_dh2);
		tv_dh1 = (TextView) findViewById(R.id.tv_dh1);
		tv_dh2 = (TextView) findViewById(R.id.tv_dh2);
		tv_gjjq = (TextView) findViewById(R.id.tv_gjjq);
		tv_fpjq = (TextView) findViewById(R.id.tv_fpjq);
	}

	@Override
	protected void initDatas() {
		tv_title.setText(goods.getGoods_name());
		tv_brief.setText(goods.getGoods_brief());
		// The price is shown with a ￥ prefix in front of whatever getShop_price returns.
		tv_price.setText("￥"+goods.getShop_price());
		// img_url holds comma-separated relative paths. For example, "a.jpg,b.jpg" gives two
		// entries: the first is shown in the header image, and both are prefixed with
		// ServerUrl.httpUrl into arrayList.
		String[] imageStr = goods.getImg_url().split(",");
		if(imageStr.length>0){
			image.setUrl(ServerUrl.httpUrl + imageStr[0]);
			for(String ima:imageStr){
				arrayList.add(ServerUrl.httpUrl+ima);
			}
		}
		
	}

	@Override
	protected void initEvents() {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BaojiaInfActivity.this,ZhaoPianLookActivity.class);
				// The viewer opens on index 0, which matches the image shown here, and receives
				// every URL collected in initDatas.
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("list", arrayList);
				startActivity(intent);
			}
		});
		
		
		rl_dh1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_CALL dials directly, which Android allows only with the CALL_PHONE
				// permission. The number is read from the row's text view when clicked, not from
				// goods.
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_dh1.getText())));
			}
		});
		
		rl_dh2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_dh2.getText())));
			}
		});
		
		ll_shfw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//页面跳转
				Intent intent = new Intent(BaojiaInfActivity.this, BaojiaFwActivity.class);
				Bundle bundle = new Bundle();
				// The value must be one of the codes BaojiaFwActivity branches on: 1 for
				// after-sales, 2 for buying tips and 3 for anti-fraud tips.
				bundle.putInt("fwType", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		tv_gjjq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//页面跳转
				Intent intent = new Intent(BaojiaInfActivity.this, BaojiaFwActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fwType", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		tv_fpjq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//页面跳转
				Intent intent = new Intent(BaojiaInfActivity.this, BaojiaFwActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fwType", 3);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}


}
