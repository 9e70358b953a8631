/*
 * Sticky service that listens for connectivity changes through a ChatReceiver registered in
 * onCreate. On each start command, it starts the message maintenance thread when a user ID and a
 * login flag are stored and the network is available.
 */
package com.welnotra.xmpp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.message.MessageMaintenanceThread;
import com.welnotra.xmpp.receiver.ChatReceiver;
import com.welnotra.xmpp.tool.Tool;

public class MessageService extends Service {
	private static final String TAG = "LinkwedoService";
	// 定义广播
	private BroadcastReceiver chatReceiver = new ChatReceiver();
	private Context mContext;
	
	public MessageService() {
		mContext = getBaseContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(chatReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Both preferences default to "0", so a missing value counts as logged out and the thread
		// is not started.
		if (!PreferenceWrapper.get("userID", "0").equals("0")
				&& !PreferenceWrapper.get("login", "0").equals("0")
				&& Tool.isNetworkServiceAvailable(MessageService.this)) {
			MessageMaintenanceThread.getInstance().start();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
