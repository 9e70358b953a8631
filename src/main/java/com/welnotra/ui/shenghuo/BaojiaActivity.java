/*
 * Shows a paged list of computer price quotes that can be filtered by brand, price band, sort
 * order and a search term. Every filter change and the search button go through update, which asks
 * the refresh list view to start a manual refresh. onRefresh loads page 1 in the background and
 * replaces mGoods, while a click on the list footer loads the next page and appends to it. Both
 * loaders share pageNo, json and the filter fields. The background step stores the raw reply in
 * json, and the UI step parses its resultData array into Goods objects through BaseService and
 * then notifies the adapter.
 */
package com.welnotra.ui.shenghuo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.GoodsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.adapter.BaojiaPopTab;
import com.welnotra.ui.shenghuo.adapter.GoodsClassListAdapter;
import com.welnotra.ui.shenghuo.model.Goods;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电脑报价列表页面
 */
public class BaojiaActivity extends BaseActivity implements MoMoRefreshListView.OnRefreshListener,MoMoRefreshListView.OnCancelListener {
	private EditText et_search;
	private Button bt_search_clear;//搜索框删除
	private Button bt_search;//搜索
	private MoMoRefreshListView lv_list;//列表
	
	private View mFooter;
	private LinearLayout mLlfooter;
	private TextView mTvLoading;//loading的文本框
	private ImageView mIvLoading;//loading
	private Animation mLoadingAnimation;//旋转动画
	private ACache mCache;
	
	//头部内容
	private TextView tv_title_left;//头部左菜单
	private TextView tv_title_center;//头部中间菜单
	private TextView tv_title_rigth;//头部右菜单
	
	/**
	 * Backing list handed to the adapter. A refresh clears and refills it, a footer load appends
	 * to it, and the adapter is notified after each change.
	 */
	private List<Goods>	mGoods = new ArrayList<Goods>();
	GoodsClassListAdapter classListAdapter;//分类类型适配器
	UserAccount userAccount;//用户信息
	/**
	 * Each popup is shown with this activity passed in. The public setTitleLeft, setTitleCenter
	 * and setTitleRigth methods below apply a chosen value and reload.
	 */
	BaojiaPopTab popupWindowTab = new BaojiaPopTab();
	
	private String schoolId = "";
	private String bookId = "";
	private String state = "";
	
	/**
	 * Page counter shared by both loaders: a refresh resets it to 1 and each footer click advances
	 * it by one, and back again when that page fails to load.
	 */
	int pageNo = 1;
	/**
	 * Raw reply written by a task's doInBackground and parsed by the same task's onPostExecute.
	 * The next task overwrites it.
	 */
	String json = "";
	GoodsService goodsService = new GoodsService();
	
	/**
	 * Filter values passed unchanged to getGoods on every load. An empty brand_name means no brand
	 * is selected, which setTitleLeft sets for the "全部" choice.
	 */
	String brand_name = "";
	String goods_name = "";
	int goods_jiage = 0;
	int goods_order = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baojia);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		//从本地获取用户信息
		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		//找到id
		et_search = (EditText) findViewById(R.id.et_search);
		bt_search_clear = (Button) findViewById(R.id.bt_search_clear);
		bt_search = (Button) findViewById(R.id.bt_search);
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		
		lv_list.setVerticalScrollBarEnabled(false);
		//注册刷新回调监听
		lv_list.setOnRefreshListener(this);
		//注册刷新取消加载回调监听
		lv_list.setOnCancelListener(this);
		
		// ListView底部
		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		lv_list.addFooterView(mFooter, null, true);
		// ListView底部Loading
		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
		
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		tv_title_rigth = (TextView) findViewById(R.id.tv_title_rigth);
	}

	@Override
	protected void initDatas() {
		//初始化头部内容
		tv_title.setText("电脑报价");
		
		classListAdapter = new GoodsClassListAdapter(this, mGoods);
		lv_list.setAdapter(classListAdapter);
		
		//初始化界面
		update();
	}
	
	
	/**
	 * 加载页面
	 */
	public void update(){
		lv_list.onManualRefresh();
	}
	
	public void setTitleLeft(String value){//头部左菜单品牌选择
		// The "全部" choice removes the brand filter and puts back the default label. Any other
		// value becomes both the filter and the label.
		if(value.equals("全部")){
			brand_name = "";
			tv_title_left.setText("品牌");
		}else{
			brand_name = value;
			tv_title_left.setText(value);
		}
		
		//加载页面
		update();
	}
	
	public void setTitleCenter(int value){//头部中间菜单价格选择
		goods_jiage = value;
		
		//加载页面
		update();
	}
	
	public void setTitleRigth(int value){//头部右边菜单排序选择
		// Picking the same sort option twice toggles its direction. Option 0 flips goods_order
		// between 0 and 1, option 1 between 2 and 3, and option 2 between 4 and 5. For example,
		// goods_order 2 plus option 1 gives 3, and option 1 again gives 2. Any other value leaves
		// goods_order as it is but still reloads.
		if(value==0 && goods_order == 0){
			goods_order = 1;
		}else if(value==0 && goods_order != 0){
			goods_order = 0;
		}else if(value==1 && goods_order != 2){
			goods_order = 2;
		}else if(value==1 && goods_order == 2){
			goods_order = 3;
		}else if(value==2 && goods_order != 4){
			goods_order = 4;
		}else if(value==2 && goods_order == 4){
			goods_order = 5;
		}
		//加载页面
		update();
	}
	

	@Override
	protected void initEvents() {
		
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the box holds text.
				if (s.length() > 0) {
					bt_search_clear.setVisibility(View.VISIBLE);
				} else {
					bt_search_clear.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		bt_search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the text box is emptied. goods_name keeps the old term until the search
				// button is pressed again.
				et_search.setText("");
				bt_search_clear.setVisibility(View.GONE);
			}
		});
		//搜索按钮事件
		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search term is read only here, on button press, not while typing.
				goods_name = et_search.getText().toString();
				
				//收起软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				update();
			}
		});
		
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showLeftPopupWindow(tv_title_left,BaojiaActivity.this);
			}
		});
		
		tv_title_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showCenterPopupWindow(tv_title_center,BaojiaActivity.this);
			}
		});
		
		tv_title_rigth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowTab.showRigthPopupWindow(tv_title_rigth,BaojiaActivity.this);
			}
		});
		
		//点击底部加载下一页
		mLlfooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Footer click loads the page after the current one and appends its rows to
				// mGoods.
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						startLoading("加载中...");
					}
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean isSuccess = false;
						try {
							// The counter is advanced before the request, so right after a refresh
							// (pageNo 1) this asks for page 2.
							pageNo = pageNo+1;
							json = goodsService.getGoods(pageNo,brand_name,goods_name,goods_jiage,goods_order);
							// Any exception, including a failed request, leaves isSuccess false
							// and sends onPostExecute to the failure branch.
							isSuccess = BaseService.getBooleanByResult(json);
						} catch (Exception e) {
						}
						return isSuccess;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if(result){
							JSONArray jsonArray;
							try {
								jsonArray = new JSONObject(json).getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo2 = (JSONObject) jsonArray.get(i);
									Goods goods = new Goods();
									goods = (Goods) BaseService.fromJsonToJava(jo2, goods.getClass());
									mGoods.add(goods);
								}

								// An empty page hides the footer and shows the no-data toast.
								// pageNo then stays on that empty page until a refresh sets it
								// back to 1.
								if(jsonArray.length()>0){
									mLlfooter.setVisibility(View.VISIBLE);
								}else{
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
								
								classListAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							refreshCommentTitle();
							
						}else{
							// The page was not loaded, so the next click asks for it again.
							pageNo = pageNo-1;
							refreshCommentTitle();
							showCustomToast("网络错误");
						}
					}

				});
			}
		});
		
	}
	
	/**
	 * 开始进入加载状态
	 */
	private void startLoading(String title) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}
	
	/**
	 * 结束加载状态，恢复底部提示
	 */
	private void refreshCommentTitle() {
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}

	@Override
	public void onCancel() {
		clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				try {
					// A refresh always restarts at page 1, so the next footer click fetches page
					// 2.
					pageNo = 1;
					json = goodsService.getGoods(pageNo,brand_name,goods_name,goods_jiage,goods_order);
					isSuccess = BaseService.getBooleanByResult(json);
				} catch (Exception e) {
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					JSONArray jsonArray;
					try {
						jsonArray = new JSONObject(json).getJSONArray("resultData");
						// The list is cleared only after the reply has yielded a resultData array.
						// A reply without one throws before this point and the old rows stay.
						mGoods.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo2 = (JSONObject) jsonArray.get(i);
							Goods goods = new Goods();
							goods = (Goods) BaseService.fromJsonToJava(jo2, goods.getClass());
							mGoods.add(goods);
						}

						// The footer is shown only when the first page has rows. Unlike the footer
						// load, no toast is shown for an empty result.
						if(jsonArray.length()>0){
							mLlfooter.setVisibility(View.VISIBLE);
						}else{
							mLlfooter.setVisibility(View.GONE);
						}
						
						classListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					refreshCommentTitle();
				}else{
					showCustomToast("网络错误");
				}
				// Called on both branches, so the list leaves refreshing mode after every
				// response.
				lv_list.onRefreshComplete();
			}

		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				// For request code 1, the page reloads only when the returned "result" extra
				// equals "1". A null intent or a missing extra throws inside the try and is
				// ignored, so the list stays as it is.
				if(data.getStringExtra("result").equals("1")){
					//刷新页面
					update();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}
