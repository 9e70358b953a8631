package com.welnotra.xmpp.activity.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welnotra.WelnoTraApplication;
import com.welnotra.ui.R;
import com.welnotra.ui.main.MainTabActivity;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.tool.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NotificationCenter {

	private static NotificationCenter mInstance;
	private Context mContext;

	private NotificationCenter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the first Context passed in; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized NotificationCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotificationCenter(context);
		}
		return mInstance;
	}

	/**
	 * 创建EventBus监听，监听各种通知
	 * <p/>
	 * 再次调用时无副作用
	 * <p/>
	 * 整个程序此方法只能调用一次
	 */
	public void startWork() {

		// Unregistering first means repeated calls still leave one registration, so each event is
		// handled only once.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
	}

	/**
	 * 取消EventBus监听，取消后配置信息改变不会产生任何作用
	 */
	public void stopWork() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on a background thread for every posted String; only a "chat_" message
	 * leads to a notification here.
	 */
	public void onEventBackgroundThread(String msg) {
		DebugLog.logd("NotificationCenter", msg);

		if (msg == null || (!msg.startsWith("system_") && !msg.startsWith("chat_"))) {
			return;
		}

		String mUserId = PreferenceWrapper.get("userID", "0");
		ConfigableNotification myNotify = null;

		if (!msg.startsWith("system_")) {
			// 私信事件格式: "chat_" + 名字 + ":" + 头像地址
			String userName;
			if(msg.contains(":")){
			 userName=msg.substring("chat_".length(), msg.indexOf(':'));
			}else{
				userName="关注的人";
			}
			String avater=msg.substring(msg.indexOf(':')+1);
			ArrayList<ChatSession> tempData=null;
			 tempData = ChatSessionDao.getChatSession(
					WelnoTraApplication.mContext, mUserId);
			
			int unreadMessageSum = 0;

			// Totals unread messages across all of the stored user's sessions, not only the
			// sender's.
			for (ChatSession session : tempData) {
				unreadMessageSum = unreadMessageSum + session.getUnreadNum();
			}
			myNotify =createSixinNotification(mUserId,userName,avater,unreadMessageSum);
			if (myNotify != null) {
				showNotification(myNotify);
			}
			return;
		}
	}

	public void showNotification(ConfigableNotification myNotify) {
		if (myNotify != null && myNotify.isEnable()) {
			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(myNotify.getId());
			manager.notify(myNotify.getId(), myNotify.getNotification());
		}
	}

	private ConfigableNotification createSixinNotification(String userid,
			String userName,String avatar, int unReadMessageCount) {
		ConfigableNotification myNotify = null;
		// Returns null when the name is empty or nothing is unread, and then nothing is shown.
		if (!TextUtils.isEmpty(userName) && unReadMessageCount > 0) {

			String ticker;
			Context context = WelnoTraApplication.getAppContext();
			// The plural string takes the name and the count; a single message uses the
			// one-argument string.
			if (unReadMessageCount > 1) {
				ticker = context.getString(
						R.string.notification_content_sixin,
						userName, unReadMessageCount);
			} else {
				ticker = context.getString(
						R.string.notification_content_sixin_one,
						userName);
			}
			String contentTitle;

			contentTitle = context.getString(R.string.app_name);
			PendingIntent pendIntent;
			Intent intent = new Intent(context, MainTabActivity.class);
			// tab_index is put as the String "2", so it must be read as a String.
			intent.putExtra("tab_index", "2");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// With request code 0 and no flags, an existing matching PendingIntent is reused as it
			// is.
			pendIntent = PendingIntent.getActivity(context, 0, intent, 0);

			Notification mNotification = getCommonNotification(context, ticker,
					contentTitle, ticker, pendIntent,avatar);
			// Every private-message notification uses id 0, so a new one replaces the one shown
			// before.
			myNotify = new ConfigableNotification(0,
					mNotification) {
				@Override
				public boolean isEnable() {
					String UserId = PreferenceWrapper.get("userID",
							"");
					DebugLog.logd("noti", UserId+"-->"+PreferenceWrapper.get(UserId,
							"new_message_receive", true));
					return PreferenceWrapper.get(UserId,
							"new_message_receive", true);
				}
			};

		}

		return myNotify;
	}

	class AvatarImageLoadinglisenter implements ImageLoadingListener {

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {

		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {

		}

	}

	/**
	 * Sound and vibration follow the current user's settings; if they are unset, both are on and
	 * the system default sound is used.
	 */
	private static Notification getCommonNotification(Context context,
			String ticker, String title, String content,
			PendingIntent pendIntent,String avatar) {
		String userId = PreferenceWrapper.get("userID", "");
		Drawable smallRes = context.getResources().getDrawable(
				R.drawable.icon);
		// Only an avatar already in the memory cache is used; nothing is downloaded, so an
		// uncached avatar falls back to the app icon.
		Bitmap largeRes = ImageLoader.getInstance().getMemoryCache().get(avatar);

		if (largeRes == null) {
			// The cast requires R.drawable.icon to be a bitmap drawable.
			largeRes = ((BitmapDrawable) smallRes).getBitmap();
		}

		Notification mNotification = new NotificationCompat.Builder(context)
				.setAutoCancel(true).setContentTitle(title).setTicker(ticker)
				.setContentText(content).setContentIntent(pendIntent)
				.setSmallIcon(R.drawable.default_avatar)
				.setLargeIcon(largeRes).build();
		if (PreferenceWrapper.get(userId,
				"new_message_sound", true)) {
			// Types 1 and 2 play the raw sounds jingdian and dingdong, type 3 or an unset value
			// uses the default sound, and any other value plays no sound.
			switch (PreferenceWrapper.get(userId,
					"new_message_sound_type",
					3)) {
			case 1:
				mNotification.sound = Uri.parse("android.resource://" + 
				 WelnoTraApplication.application.getPackageName() + "/" + R.raw.jingdian);
				break;
			case 2:
				mNotification.sound = Uri.parse("android.resource://"
						+ WelnoTraApplication.application.getPackageName()
						+ "/" + R.raw.dingdong);
				break;
			case 3:

				// OR keeps the other default flags, such as the vibrate flag added below.
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				break;
			default:
				break;
			}
		}
		if (PreferenceWrapper.get(userId,
				"new_message_zhendong", true)) {
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		return mNotification;
	}

}
