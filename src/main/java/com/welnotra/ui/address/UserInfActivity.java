/*
 * Shows another user's profile and lets the logged-in user follow, unfollow or chat with them.
 * onCreate reads the target's id, name and avatar path from the launching Intent and the logged-in
 * account from ACache, then fills the header from those extras. It then fetches profile and
 * latest-trend data in a background task whose result fills the remaining views and decides which
 * bottom buttons appear. Follow and unfollow each ask for confirmation in a BaseDialog, call
 * AttentionService off the UI thread, and swap the two buttons' visibility on success. All three
 * tasks write server replies into the shared json field.
 */
package com.welnotra.ui.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.dialog.BaseDialog;
import com.welnotra.service.ACache;
import com.welnotra.service.AttentionService;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.ui.wo.FabuDongtaiActivity;
import com.welnotra.ui.wo.FabuJiangZuoActivity;
import com.welnotra.ui.wo.ZhaoPianActivity;
import com.welnotra.ui.wo.ZhaoPianLookActivity;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.entity.User;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 某用户详细信息界面 关注和取消关注功能也在这里实现
 */
public class UserInfActivity extends BaseActivity {

	/**
	 * Target user's id, replaced in inits by the "userId" extra; compared as a string with the
	 * logged-in id to stop following or chatting with oneself.
	 */
	String userId = "";

	String name = "";

	/**
	 * Avatar path appended to the small or large head-image base URL; null means the user has no
	 * avatar.
	 */
	String imageHeadAdress = "";


	/**
	 * Logged-in account read from the cache under "userAccount"; its id is the first argument of
	 * every AttentionService call.
	 */
	UserAccount userAccount;

	private BaseDialog mBaseDialog;

	private ACache mCache;

	AttentionService attentionService = new AttentionService();
	/**
	 * Raw reply of the latest AttentionService call, shared by the load, follow and unfollow
	 * tasks, so each task overwrites the previous reply.
	 */
	String json = "";

	AsyncImageView iv_image;

	LinearLayout layout_gender;

	TextView tv_name;

	ImageView iv_gender;

	TextView htv_age;

	TextView htv_constellation;

	TextView htv_feed_sign; // 动态内容

	AsyncImageView iv_feed_pic; // 动态图片

	TextView tv_accountNum;// 微校号
	TextView tv_personalitySignature;// 个性签名
	TextView tv_schoolName;// 学校
	TextView tv_collegeName;// 学院
	TextView tv_grade;// 年级

	/**
	 * The unfollow and follow rows are swapped as a pair, after loading and after each successful
	 * follow or unfollow.
	 */
	LinearLayout bottom_layout_unfollow;// 已关注
	LinearLayout bottom_layout_follow;// 未关注
	LinearLayout bottom_layout_chat;// 聊天
	LinearLayout layout_feed;// 动态

	/**
	 * Made visible only after a successful load for an account number other than 10000.
	 */
	LinearLayout ll_bottom;// 底布局

	LinearLayout ll_huodong;// 活动
	TextView tv_huodong;// 活动内容
	
	LinearLayout ll_photo;
	AsyncImageView iv_photo;
	TextView tv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: inits must run before initDatas and LoadData, which read its extras and
		// userAccount, and initViews must run before initDatas writes into the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_inf);

		inits();
		initHead();
		initViews();
		initDatas();
		LoadData();
		initEvents();
	}

	@Override
	protected void inits() {
		// getStringExtra returns null for any extra the caller did not set.
		userId = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("name");
		imageHeadAdress = getIntent().getStringExtra("imageHeadAdress");

		mCache = ACache.get(this);
		userAccount = (UserAccount) mCache.getAsObject("userAccount");

	}

	@Override
	protected void initViews() {
		iv_image = (AsyncImageView) findViewById(R.id.iv_image);

		layout_gender = (LinearLayout) findViewById(R.id.layout_gender);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		htv_age = (TextView) findViewById(R.id.htv_age);
		htv_constellation = (TextView) findViewById(R.id.htv_constellation);
		htv_feed_sign = (TextView) findViewById(R.id.htv_feed_sign);
		iv_feed_pic = (AsyncImageView) findViewById(R.id.iv_feed_pic);

		tv_accountNum = (TextView) findViewById(R.id.tv_accountNum);
		tv_personalitySignature = (TextView) findViewById(R.id.tv_personalitySignature);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_collegeName = (TextView) findViewById(R.id.tv_collegeName);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		bottom_layout_unfollow = (LinearLayout) findViewById(R.id.bottom_layout_unfollow);
		bottom_layout_follow = (LinearLayout) findViewById(R.id.bottom_layout_follow);
		bottom_layout_chat = (LinearLayout) findViewById(R.id.bottom_layout_chat);
		layout_feed = (LinearLayout) findViewById(R.id.layout_feed);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		ll_huodong = (LinearLayout) findViewById(R.id.ll_huodong);
		tv_huodong = (TextView) findViewById(R.id.tv_huodong);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		iv_photo = (AsyncImageView) findViewById(R.id.iv_photo);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
	}

	@Override
	protected void initDatas() {
		tv_title.setText("个人资料");

		// Without an avatar path a bundled drawable is shown instead of a URL.
		if (imageHeadAdress != null)
			iv_image.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN + imageHeadAdress);
		else
			iv_image.setImageResource(R.drawable.weixiaoduandui);

		tv_name.setText(name);
	}

	@Override
	protected void initEvents() {

		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入图片浏览界面
				if (imageHeadAdress != null) {
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(ServerUrl.HEAD_IMAGE_ADRESS_MAX
							+ imageHeadAdress);
					Intent intent = new Intent(UserInfActivity.this,
							ZhaoPianLookActivity.class);
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("list", arrayList);
					startActivity(intent);
				}
			}
		});

		// 跳转到该用户的动态界面
		layout_feed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfActivity.this,
						FabuDongtaiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				// The name gets the possessive "的" appended, so a name "Li" is sent as "Li的"; the
				// activity and photo handlers below do the same.
				bundle.putString("name", name + "的");
				intent.putExtras(bundle);
				UserInfActivity.this.startActivity(intent);
			}
		});

		// 跳转到该用户的活动界面
		ll_huodong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfActivity.this,
						FabuJiangZuoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("name", name + "的");
				intent.putExtras(bundle);
				UserInfActivity.this.startActivity(intent);
			}
		});
		
		// 跳转到该用户的照片界面
		ll_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfActivity.this,
						ZhaoPianActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name + "的");
				bundle.putString("userId", userId);
				intent.putExtras(bundle);
				UserInfActivity.this.startActivity(intent);
			}
		});

		bottom_layout_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关注，不能关注自己
				if (userId.equals("" + userAccount.getId())) {
					showCustomToast("不能关注自己");
					return;
				} else {
					mBaseDialog = BaseDialog.getDialog(UserInfActivity.this,
							"关注", "确定要关注对方吗？", "是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									// Runs only after the user picks "是"; the dialog is dismissed
									// right after queueing the task, not after its result.
									putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											showLoadingDialog("数据正在提交请稍后...");
										}

										@Override
										protected Boolean doInBackground(
												Void... params) {
											boolean flag = false;
											try {
												// addAttention takes the follower's id first, then
												// the followed user's id.
												json = attentionService.addAttention(("" + userAccount.getId()), userId);
												// An exception from the call or from
												// getBooleanByResult leaves flag false, so the UI
												// reports failure.
												flag = BaseService.getBooleanByResult(json);
											} catch (Exception e) {
												e.printStackTrace();
											}
											return flag;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											super.onPostExecute(result);
											dismissLoadingDialog();
											// On success the follow row is hidden and the unfollow
											// row shown, matching the new state without reloading.
											if (result) {
												bottom_layout_unfollow.setVisibility(View.VISIBLE);
												bottom_layout_follow.setVisibility(View.GONE);
												showCustomToast("关注成功");
											} else {
												showCustomToast("关注失败");
											}
										}
									});
									dialog.dismiss();
								}
							}, "否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBaseDialog.show();
				}
			}
		});

		bottom_layout_unfollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike follow and chat, this path has no self check.
				mBaseDialog = BaseDialog.getDialog(UserInfActivity.this, "取消关注",
						"确定要取消关注对方吗？", "是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										showLoadingDialog("数据正在提交请稍后...");
									}

									@Override
									protected Boolean doInBackground(
											Void... params) {
										boolean flag = false;
										try {
											// Same argument order as addAttention: follower id,
											// then target id.
											json = attentionService.deleteUserAttention(("" + userAccount.getId()), userId);
											flag = BaseService.getBooleanByResult(json);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return flag;
									}

									@Override
									protected void onPostExecute(Boolean result) {
										super.onPostExecute(result);
										dismissLoadingDialog();
										if (result) {
											// Reverses the follow swap, bringing the follow row
											// back.
											bottom_layout_unfollow.setVisibility(View.GONE);
											bottom_layout_follow.setVisibility(View.VISIBLE);
											showCustomToast("取消关注成功");
										} else {
											showCustomToast("取消关注失败");
										}
									}
								});
								dialog.dismiss();
							}
						}, "否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				mBaseDialog.show();
			}
		});

		bottom_layout_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 聊天
				if (userId.equals("" + userAccount.getId())) {
					showCustomToast("不能和自己对话");
					return;
				} else {
					Intent intent = new Intent(UserInfActivity.this,
							ChatActivity.class);
					Bundle bundle = new Bundle();
					User targetUser = new User();
					targetUser.setUser_id(userId);
					targetUser.setUser_name(name);
					targetUser.setAvatar(
							ServerUrl.HEAD_IMAGE_ADRESS_MIN
									+ imageHeadAdress);
					// The target user travels inside a nested bundle under "data", while "type"
					// and "chat_name" are top-level extras.
					bundle.putParcelable("target_user", targetUser);
					intent.putExtra("data", bundle);
					intent.putExtra("type", "private_chat");
					intent.putExtra("chat_name", name);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void LoadData() {
		// Sends both the viewer's id and the target's id in one request; onPostExecute parses the
		// reply only when getBooleanByResult reports success.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在获取数据,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean flag = false;
				try {
					json = attentionService.getUserInfoAndTrends(("" + userAccount.getId()), userId);
					flag = BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					try {
						// The payload sits under "resultData" and is mapped onto Trends by
						// fromJsonToJava, using the class of a throwaway instance.
						JSONObject jo = new JSONObject(json)
								.getJSONObject("resultData");
						Trends trends = new Trends();
						Trends temp = (Trends) BaseService.fromJsonToJava(jo,
								trends.getClass());

						// 初始化性别图标
						if (temp.getSex() == 0) {
							iv_gender.setImageResource(R.drawable.ic_user_male);
							layout_gender
									.setBackgroundResource(R.drawable.bg_gender_male);
						} else {
							iv_gender
									.setImageResource(R.drawable.ic_user_famale);
							layout_gender
									.setBackgroundResource(R.drawable.bg_gender_famal);
						}
						// 初始化年龄、星座、动态、动态图片
						htv_age.setText(temp.getAge());
						htv_constellation.setText(temp.getConstellation());
						htv_feed_sign.setText(temp.getContent());
						// Feed image URL is base + account id + "/" + file name, e.g. id 7 and
						// "a.jpg" give RELEASE_IMAGE_ADRESS_MIN + "7/a.jpg".
						if (temp.getImageAddress() == null) {
							iv_feed_pic.setVisibility(View.GONE);
						} else {
							iv_feed_pic
									.setUrl(ServerUrl.RELEASE_IMAGE_ADRESS_MIN
											+ temp.getUserAccountId() + "/"
											+ temp.getImageAddress());
						}
						// The feed row is hidden only when the content is null; an image alone
						// does not keep it.
						if (temp.getContent() == null) {
							layout_feed.setVisibility(View.GONE);
						}
						// 活动
						if (temp.getTitle() == null) {
							ll_huodong.setVisibility(View.GONE);
						} else {
							tv_huodong.setText(temp.getTitle());
						}

						// 照片
						if (temp.getPmImageAddress() == null) {
							ll_photo.setVisibility(View.GONE);
						} else {
							iv_photo.setUrl(ServerUrl.PHOTO_IMAGE_ADRESS_MIN
									+ temp.getUserAccountId() + "/"
									+ temp.getPmImageAddress());
							tv_photo.setText(temp.getPmContent());
						}
						// 微校号、个性签名、学校、学院、年级
						tv_accountNum.setText("" + temp.getAccountNum());
						tv_personalitySignature.setText(temp
								.getPersonalitySignature());
						tv_schoolName.setText(temp.getSchoolName());
						tv_collegeName.setText(temp.getCollegeName());
						tv_grade.setText(temp.getGrade());

						// 显示 已关注?未关注
						if (temp.getIsAttention() == 1) {
							bottom_layout_unfollow.setVisibility(View.VISIBLE);
							bottom_layout_follow.setVisibility(View.GONE);
						}
						// 微校号为10000时不显示底布局
						if (temp.getAccountNum() != 10000) {
							ll_bottom.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("网络错误");
					}
				} else {
					showCustomToast("网络错误");
				}
			}
		});
	}

}
