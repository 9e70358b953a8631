/*
 * Lists the signed-in user's used books, using the id of the cached userAccount. Pull-to-refresh
 * loads page 1, and a tap on the footer adds the next page. Each load queues an AsyncTask through
 * putAsyncTask: the background step keeps the SecondService response in the shared json field, and
 * onPostExecute parses its "resultData" array into mUsedBooks and notifies SecondAdapter. pageNo
 * is shared: refresh sets it to 1, a footer tap raises it, and a failed tap lowers it again. The
 * edit button is always shown and opens SecondAddActivity; a returned "result" of "1" reloads the
 * list.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.SecondService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.shenghuo.SecondAddActivity;
import com.welnotra.ui.shenghuo.adapter.SecondAdapter;
import com.welnotra.ui.shenghuo.model.UsedBooks;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的二手书
 */
public class FabuSecondActivity extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	private MoMoRefreshListView lv_list;
	SecondAdapter secondAdapter;
	private View mFooter; // 列表底部
	private LinearLayout mLlfooter; // 列表底部点击加载

	/**
	 * The one list instance given to SecondAdapter; refresh clears and refills it, and footer
	 * loads append to it.
	 */
	private List<UsedBooks> mUsedBooks = new ArrayList<UsedBooks>();

	private Animation mLoadingAnimation;
	private TextView mTvLoading;
	private ImageView mIvLoading;

	private ACache mCache;

	UserAccount userAccount;

	/**
	 * Last page requested. A refresh leaves it at 1, the next footer tap asks for 2, and a failure
	 * steps it back to 1.
	 */
	int pageNo = 1; // 下拉页数
	/**
	 * Carries the raw response from doInBackground to onPostExecute; the task result holds only
	 * the success flag.
	 */
	String json = ""; // json对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.wo_fabu_jiangzuo);
		// inits runs first because every request reads userAccount.
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	protected void inits() {
		mCache = ACache.get(this);
		// Read once from the cache under "userAccount"; its id is sent with every page request.
		userAccount=(UserAccount) mCache.getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
		lv_list.setVerticalScrollBarEnabled(false);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnCancelListener(this);

		mFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
		// Added before initDatas sets the adapter, so the footer is in the list from the start.
		lv_list.addFooterView(mFooter, null, true);

		mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
	}

	protected void initDatas() {
		tv_title.setText("我的二手书");
		btn_edit.setVisibility(View.VISIBLE);
		// The adapter holds mUsedBooks itself, so notifyDataSetChanged after changing the list is
		// enough to redraw.
		secondAdapter=new SecondAdapter(this, mUsedBooks);
		lv_list.setAdapter(secondAdapter);
		update();
	}
	public void update(){
		// Starts the list's own refresh; it runs on open and again after a successful add.
		lv_list.onManualRefresh();
	}

	@Override
	protected void initEvents() {
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FabuSecondActivity.this,
						SecondAddActivity.class);
				// Request code 1 is the one onActivityResult handles.
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.fade_out);
			}
		});
		
		mLlfooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						startLoading("加载中...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean flag = false;
						try {
							// Raised before the request, so the first tap after a refresh fetches
							// page 2.
							pageNo++;
							SecondService service = new SecondService();
							// The numeric id is turned into a string by adding an empty string;
							// the service also receives the current page.
							json = service.getUsedBooksByUserId(userAccount.getId()+"",pageNo);
							flag = BaseService.getBooleanByResult(json);
						} catch (Exception e) {
						}
						return flag;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								JSONArray jsonArray = new JSONObject(json)
										.getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo = (JSONObject) jsonArray
											.get(i);
									UsedBooks usedBooks = new UsedBooks();
									// The fresh UsedBooks only gives its class to the mapper and
									// is replaced by the mapped object.
									usedBooks = (UsedBooks) BaseService
											.fromJsonToJava(jo,
													usedBooks.getClass());
									mUsedBooks.add(usedBooks);
								}
								// An empty page hides the footer and shows the no-data toast, so
								// no more taps are possible until a refresh.
								if (jsonArray.length() > 0) {
									mLlfooter.setVisibility(View.VISIBLE);
								} else {
									mLlfooter.setVisibility(View.GONE);
									showCustomToast(R.string.no_data);
								}
								secondAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Restores the header text after a successful response.
							refreshCommentTitle();
						} else {
							// The failed page is asked for again on the next tap.
							pageNo--;
							refreshCommentTitle();
							showCustomToast("网络错误");
						}
					}
				});
			}
		});
	}

	/**
	 * 开始加载
	 */
	private void startLoading(String msg) {
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(msg);
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	/**
	 * 刷新评论标题
	 */
	private void refreshCommentTitle() {
		// Stops the spinner and restores the footer prompt text after success and after failure.
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvLoading.setText("点击加载下一页");
	}

	@Override
	public void onCancel() {
		// Drops queued tasks and closes the refresh header.
		this.clearAsyncTask();
		lv_list.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean flag = false;
				try {
					// Reset first, so later footer taps continue from page 2.
					pageNo = 1;
					SecondService service = new SecondService();
					json = service.getUsedBooksByUserId(userAccount.getId()+"",pageNo);
					flag = BaseService.getBooleanByResult(json);
				} catch (Exception e) {

				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						JSONArray jsonArray = new JSONObject(json)
								.getJSONArray("resultData");
						// Cleared only once resultData has been read, so a failed refresh keeps
						// the old rows.
						mUsedBooks.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray
									.get(i);
							UsedBooks usedBooks = new UsedBooks();
							usedBooks = (UsedBooks) BaseService
									.fromJsonToJava(jo,
											usedBooks.getClass());
							mUsedBooks.add(usedBooks);
						}
						if (jsonArray.length() > 0) {
							mLlfooter.setVisibility(View.VISIBLE);
						} else {
							mLlfooter.setVisibility(View.GONE);
						}
						secondAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCustomToast("网络错误");
				}
				// Ends the refresh state on every outcome.
				lv_list.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; a null intent or missing extra is caught silently and
		// nothing reloads.
		switch (requestCode) {
		case 1:
			try {
				String result = data.getStringExtra("result");
				if (result.equals("1")) {
					update();
				}
			} catch (Exception e) {
			}
			break;
		}
	}
}
