/*
 * Shows one posted item (a Trends passed in through the intent) with its author, time, school,
 * text and optional image in a list header, and lists its comments (Pinglun) below it. Comments
 * are loaded, sent and the item deleted through TrendsService in background tasks that update the
 * shared mPingluns list and its adapter. onCreate runs inits before initViews and initDatas,
 * because initDatas reads the trends and userAccount that inits fills. The fields hUserAccountId,
 * hUserAccountName and parentId hold the current reply target: tapping a comment points them at
 * that comment, while sending or tapping ll_pinglun points them back at the item's author with
 * parent 0.
 */
package com.welnotra.ui.dongtai;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.dialog.BaseDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.service.TrendsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserInfActivity;
import com.welnotra.ui.dongtai.adapter.PinglunAdapter;
import com.welnotra.ui.dongtai.model.Pinglun;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.ui.wo.ZhaoPianLookActivity;
import com.welnotra.util.DateUtils;
import com.welnotra.view.EmoticonsEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header views, the send and delete buttons, and
 * the comment rows, and onClick tells them apart by view id.
 */
public class ShuoShuoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	AsyncImageView iv_headimage, iv_image;
	TextView tv_name, tv_time, tv_school, tv_content, tv_pingluncount;
	LinearLayout ll_pinglun, ll_1;
	private ListView mLvList;
	private View mHeader;
	Trends trends = new Trends();
	/**
	 * Comment list shared with pinglunAdapter: loading appends to it, a sent comment is inserted
	 * at index 0, and notifyDataSetChanged is called after each change.
	 */
	private List<Pinglun> mPingluns = new ArrayList<Pinglun>();
	private BaseDialog mBaseDialog;

	private RelativeLayout mLayoutLoading;
	private TextView mTvLoading;
	private ImageView mIvLoading;
	// 加载动画
	private Animation mLoadingAnimation;
	private EmoticonsEditText mEetEditer;
	private Button mBtnSend;

	/**
	 * Author the next comment replies to; together with hUserAccountName and parentId it is copied
	 * into each new Pinglun when sending.
	 */
	Long hUserAccountId;
	Long parentId;
	String hUserAccountName;
	/**
	 * Placeholder for the editor; onItemClick replaces it with a reply prompt naming the comment's
	 * author.
	 */
	String hint = "说点什么吧...";

	PinglunAdapter pinglunAdapter;

	TrendsService trendsService = new TrendsService();
	private ACache mCache;
	UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo);
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
		// The caller must put a Serializable Trends under the key "trends"; getExtras returns null
		// when the intent has no extras, and the call chain would then fail.
		trends = (Trends) this.getIntent().getExtras().getSerializable("trends");
		hUserAccountId = trends.getUserAccountId();
		hUserAccountName = trends.getName();
		// Parent 0 is the value used whenever the comment targets the item itself rather than
		// another comment.
		parentId = (long) 0;
		mCache = ACache.get(this);
		// The cached account is dereferenced in initDatas and when sending, so a logged-in account
		// must already be stored under "userAccount".
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
	}

	@Override
	protected void initViews() {
		btn_back=(Button) findViewById(R.id.btn_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		btn_edit=(Button) findViewById(R.id.btn_edit);
		// The header is inflated without a parent and added to the list as its first row, so the
		// post and the loading indicator scroll together with the comments.
		mHeader = LayoutInflater.from(this).inflate(
				R.layout.activity_shuoshuo_head, null);
		iv_headimage = (AsyncImageView) mHeader.findViewById(R.id.iv_headimage);
		tv_name = (TextView) mHeader.findViewById(R.id.tv_name);
		tv_time = (TextView) mHeader.findViewById(R.id.tv_time);
		tv_school = (TextView) mHeader.findViewById(R.id.tv_school);
		tv_content = (TextView) mHeader.findViewById(R.id.tv_content);
		tv_pingluncount = (TextView) mHeader.findViewById(R.id.tv_pingluncount);
		ll_pinglun = (LinearLayout) mHeader.findViewById(R.id.ll_pinglun);
		iv_image = (AsyncImageView) mHeader.findViewById(R.id.iv_image);
		ll_1 = (LinearLayout) mHeader.findViewById(R.id.ll_1);
		mLayoutLoading = (RelativeLayout) mHeader.findViewById(R.id.header_feed_layout_loading);
		mTvLoading = (TextView) mHeader.findViewById(R.id.header_feed_tv_loading);
		mIvLoading = (ImageView) mHeader.findViewById(R.id.header_feed_iv_loading);
		mLvList = (ListView) findViewById(R.id.feedprofile_lv_list);
		mLvList.setVerticalScrollBarEnabled(false);
		// Added before setAdapter, as older ListView versions require; the header row reports id
		// -1 in item clicks.
		mLvList.addHeaderView(mHeader, null, true);
		mEetEditer = (EmoticonsEditText) findViewById(R.id.feedprofile_eet_editer);
		mBtnSend = (Button) findViewById(R.id.feedprofile_btn_send);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("留言内容");
		// The delete button is shown only when the logged-in account wrote this item.
		if (userAccount.getId().equals(trends.getUserAccountId())) {
			btn_edit.setVisibility(View.VISIBLE);
			btn_edit.setText("删除");
		}
		mEetEditer.setHint(hint);
		tv_name.setText(trends.getName());
		tv_time.setText(trends.getInserTime());
		tv_school.setText(trends.getSchoolName());
		tv_content.setText(trends.getContent());
		iv_headimage.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN
				+ trends.getImageHeadAdress());
		// With no image address the whole image row is hidden.
		if (trends.getImageAddress() == null) {
			ll_1.setVisibility(View.GONE);
		} else {
			ll_1.setVisibility(View.VISIBLE);
			// The thumbnail path is base URL + author id + "/" + file name, and the full-size
			// viewer in onClick builds the same path on the MAX base.
			iv_image.setUrl(ServerUrl.RELEASE_IMAGE_ADRESS_MIN + trends.getUserAccountId()+"/"
					+ trends.getImageAddress());
		}
		// 评论
		pinglunAdapter = new PinglunAdapter(this, mPingluns);
		mLvList.setAdapter(pinglunAdapter);
		LoadData();
	}

	@Override
	protected void initEvents() {
		mBtnSend.setOnClickListener(this);
		mLvList.setOnItemClickListener(this);
		ll_pinglun.setOnClickListener(this);
		iv_image.setOnClickListener(this);
		iv_headimage.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	/**
	 * 开始加载
	 */
	private void startLoading(String title) {
		// Reuses the loading row inside the header: it makes it visible and restarts the spin
		// animation with the given caption on every call.
		if (!mLayoutLoading.isShown()) {
			mLayoutLoading.setVisibility(View.VISIBLE);
		}
		if (mIvLoading != null) {
			mIvLoading.setVisibility(View.VISIBLE);
			mTvLoading.setText(title);
			// 加载数据动画
			mLoadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			mIvLoading.startAnimation(mLoadingAnimation);
		}
	}

	/**
	 * 刷新评论
	 */
	private void refreshCommentTitle() {

		// With at least one comment the loading row is hidden. An empty list stops the animation
		// and leaves the row visible with the "no comments" caption.
		if (mPingluns != null) {
			if (mPingluns.size() > 0) {
				mLayoutLoading.setVisibility(View.GONE);
			} else {
				mIvLoading.clearAnimation();
				mIvLoading.setVisibility(View.GONE);
				mTvLoading.setText("暂无评论");
				mLayoutLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	private void LoadData() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			/** 服务器返回的json数据字符串 */
			String json="";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startLoading("评论加载中");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				boolean flag = false;
				try {
					// The task yields true only when BaseService reads the reply as successful;
					// any exception, network or parsing, ends in false.
					json = trendsService.getPinglunByDongtaiId(trends.getId()
							+ "");
					flag = BaseService.getBooleanByResult(json);
					return flag;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						// 解析
						JSONArray jsonArray = new JSONObject(json)
								.getJSONArray("resultData");
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(index);
							Pinglun pinglun = new Pinglun();
							pinglun = (Pinglun) BaseService.fromJsonToJava(jsonObject,
									pinglun.getClass());
							mPingluns.add(pinglun);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					refreshCommentTitle();
					pinglunAdapter.notifyDataSetChanged();
				} else {
					// On failure the loading row is hidden entirely instead of showing the
					// empty-list caption.
					showCustomToast("数据加载失败...");
					mLayoutLoading.setVisibility(View.GONE);
					mIvLoading.clearAnimation();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headimage:
			// The author's profile receives the id as a string plus name and head image path.
			Intent i1 = new Intent(this, UserInfActivity.class);
			Bundle b = new Bundle();
			b.putString("userId", trends.getUserAccountId() + "");
			b.putString("name", trends.getName());
			b.putString("imageHeadAdress", trends.getImageHeadAdress());
			i1.putExtras(b);
			startActivity(i1);
			break;
		case R.id.iv_image:
			// The viewer gets a one-element list and starts at position 0.
			ArrayList<String> list = new ArrayList<String>();
			list.add(ServerUrl.RELEASE_IMAGE_ADRESS_MAX
					+ trends.getUserAccountId() + "/"
					+ trends.getImageAddress());
			Intent intent = new Intent(this, ZhaoPianLookActivity.class);
			intent.putExtra("position",0);
			intent.putStringArrayListExtra("list", list);
			startActivity(intent);
			break;
		case R.id.btn_edit:
			// Deletion runs only after the "是" choice, and on success the activity finishes so the
			// deleted item is no longer shown.
			mBaseDialog = BaseDialog.getDialog(this, "删除", "是否删除这条动态", "是",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
								/** 服务器返回的json数据字符串 */
								String json = "";

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									showLoadingDialog("正在提交,请稍后...");
								}

								@Override
								protected Boolean doInBackground(Void... arg0) {
									boolean flag=false;
									try {
										json = trendsService.deleteDongtaiById(trends.getId());
										flag = BaseService.getBooleanByResult(json);
										return flag;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return flag;
								}

								@Override
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									// The loading dialog is dismissed before branching, so both
									// outcomes close it.
									dismissLoadingDialog();
									if (result) {
										showCustomToast("删除成功");
										finish();
									} else {
										showCustomToast("网络错误");
									}
								}
							});
						}
					}, "否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mBaseDialog.show();
			break;
		case R.id.feedprofile_btn_send:
			// Trimmed first, so a comment of only whitespace counts as empty and is rejected.
			final String content = mEetEditer.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showCustomToast("请输入评论内容");
				mEetEditer.requestFocus();
				mEetEditer.setHint(hint);
			} else {
				// The comment and its reply target are captured now, so the field reset below does
				// not change what the background task sends.
				final Pinglun pinglun = new Pinglun();
				pinglun.setContent(content);
				pinglun.setDongtaiId(trends.getId());
				pinglun.setParentId(parentId);
				pinglun.setpUserAccountId(userAccount.getId());
				pinglun.sethUserAccountId(hUserAccountId);
				pinglun.setpUserAccountName(userAccount.getName());
				pinglun.sethUserAccountName(hUserAccountName);
				pinglun.setPinglunTime(DateUtils.getDate());
				pinglun.setImageHeadAdress(userAccount.getImageHeadAdress());
				// 切换软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard, which after typing normally hides it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					/** 服务器返回的json数据字符串 */
					String json = "";

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						startLoading("评论提交中");
					}

					@Override
					protected Boolean doInBackground(Void... arg0) {
						boolean flag = false;
						try {
							// Sends the text, the item id, the parent comment id, the sender and
							// the addressed author.
							json = trendsService.insertPinglun(content,
									trends.getId(), pinglun.getParentId(),
									userAccount.getId(),
									pinglun.gethUserAccountId());
							flag = BaseService.getBooleanByResult(json);
							return flag;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return flag;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								// The server's resultData is the new comment id. If it is not a
								// number, Long.valueOf throws and the comment is not shown.
								String id = new JSONObject(json)
										.getString("resultData");
								pinglun.setId(Long.valueOf(id));
								// Inserting at index 0 puts the newest comment at the top of the
								// list.
								mPingluns.add(0, pinglun);
								refreshCommentTitle();
								pinglunAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							showCustomToast("数据提交失败...");
							mLayoutLoading.setVisibility(View.GONE);
							mIvLoading.clearAnimation();

						}

					}

				});
				// The reset runs as soon as the task is queued, not after it finishes, so the
				// editor is cleared and the target reset even if sending later fails.
				hUserAccountId = trends.getUserAccountId();
				hUserAccountName = trends.getName();
				parentId = (long) 0;
				hint = "说点什么吧...";
				// The hint is cleared after sending, while the hint field itself returns to the
				// default prompt.
				mEetEditer.setHint(null);
				mEetEditer.setText(null);
			}
			break;
		case R.id.ll_pinglun:
			// Tapping the comment area turns a pending reply back into a comment on the item
			// itself.
			hUserAccountId = trends.getUserAccountId();
			hUserAccountName = trends.getName();
			parentId = (long) 0;
			hint = "说点什么吧...";
			mEetEditer.setHint(hint);
			mEetEditer.setText(null);
			mEetEditer.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Header clicks carry id -1 and are ignored. Other ids are used directly as indexes into
		// mPingluns, which relies on the adapter's item ids matching list positions.
		if (arg3 != -1) {
			Pinglun pinglun = mPingluns.get((int) arg3);
			hint = "回复" + pinglun.getpUserAccountName() + ":";
			mEetEditer.requestFocus();
			mEetEditer.setHint(hint);
			hUserAccountId = pinglun.getpUserAccountId();
			hUserAccountName = pinglun.getpUserAccountName();
			// Replying makes the tapped comment the parent and its writer the addressed author, so
			// the next send goes to them.
			parentId = pinglun.getId();
		}
	}

}
