/*
 * Tab screen of the logged-in user. Each time it comes to the front it re-reads the cached
 * UserAccount to show the name and avatar. It then asks the server on a background task for the
 * number of unread related comments, and shows that number as a badge only when the call succeeded
 * and the count is above 0. The rows open the matching screens. Log out clears the stored login
 * and the cached account, leaves the messaging session, broadcasts LOGOUT and restarts at the
 * welcome screen in a fresh task.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.service.TrendsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.welcome.WelcomeActivity;
import com.welnotra.util.Constants;
import com.welnotra.xmpp.BaseEvent;
import com.welnotra.xmpp.activity.MessageSetActivity;
import com.welnotra.xmpp.message.MessageManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 我: my name and avatar (they open my profile), my posts, the comments related to me with their
 * unread count, my photos, feedback, message settings, and log out.
 */
public class WoActivity extends BaseActivity implements View.OnClickListener {

	private ACache mCache;
	private UserAccount userAccount;
	private AsyncImageView iv_headImage;
	private TextView tv_name;
	private TextView htv_xiangguan_unread;
	private int unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo);
		inits();
		initViews();
		initEvents();
	}

	/** The profile may have changed and comments may have come since the tab was last shown. */
	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	protected void inits() {
		mCache = ACache.get(this);
	}

	@Override
	protected void initViews() {
		// tv_title is looked up here because this screen never calls initHead.
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_headImage = (AsyncImageView) findViewById(R.id.iv_headImage);
		tv_name = (TextView) findViewById(R.id.tv_name);
		htv_xiangguan_unread = (TextView) findViewById(R.id.htv_xiangguan_unread);
	}

	/** My name and avatar as the profile last cached them, and the unread count. */
	@Override
	protected void initDatas() {
		userAccount = (UserAccount) mCache.getAsObject("userAccount");
		// With no cached account, as after log out, the views keep whatever they showed last.
		if (userAccount == null) {
			return;
		}
		tv_title.setText("我");
		tv_name.setText(userAccount.getName());
		if (userAccount.getImageHeadAdress() != null) {
			// Only the small variant of the head image is loaded, by appending the file name to
			// the server prefix; a null name leaves the current image in place.
			iv_headImage.setUrl(ServerUrl.HEAD_IMAGE_ADRESS_MIN + userAccount.getImageHeadAdress());
		}
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String json = new TrendsService().getUnreadByUserAccountId(userAccount.getId());
					// Read before the success check; optInt gives 0 when "resultData" is missing
					// or not a number.
					unread = new JSONObject(json).optInt("resultData");
					return BaseService.getBooleanByResult(json);
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				htv_xiangguan_unread.setText(String.valueOf(unread));
				// A failed call and a zero count both hide the badge; a successful reply with 3
				// shows "3".
				htv_xiangguan_unread.setVisibility(result && unread > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void initEvents() {
		// One listener, this activity, serves every row; onClick tells the rows apart by view id.
		for (int id : new int[] { R.id.rl_head1, R.id.rl_fabu, R.id.rl_xiangguan, R.id.rl_zhaopian, R.id.rl_opinion,
				R.id.rl_message_set, R.id.b_tuichu }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head1:
			startActivity(ProfileActivity.class);
			break;
		case R.id.rl_fabu:
			startActivity(FabuActivity.class);
			break;
		case R.id.rl_xiangguan:
			startActivity(XiangGuanActivity.class);
			break;
		case R.id.rl_zhaopian:
			// The photo screen takes the user id as text, plus 我的 as its name.
			startActivity(new Intent(this, ZhaoPianActivity.class)
					.putExtra("userId", userAccount.getId() + "").putExtra("name", "我的"));
			break;
		case R.id.rl_opinion:
			startActivity(OpinionActivity.class);
			break;
		case R.id.rl_message_set:
			startActivity(MessageSetActivity.class);
			break;
		case R.id.b_tuichu:
			// The saved login name and password and the cached account are all dropped, so nothing
			// of this user stays in ACache.
			mCache.remove(Constants.SP_LOGINNAME);
			mCache.remove(Constants.SP_PASSWORD);
			mCache.remove("userAccount");
			MessageManager.getInstance().logout();
			EventBus.getDefault().post(BaseEvent.LOGOUT);
			// NEW_TASK together with CLEAR_TASK ends every activity of the task, so back cannot
			// return to the logged-in screens.
			startActivity(new Intent(this, WelcomeActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			break;
		}
	}
}
