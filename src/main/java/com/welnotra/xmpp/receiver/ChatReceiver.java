/*
 * On each broadcast it receives, starts the message maintenance thread, but only when
 * Tool.isNetworkServiceAvailable reports the service available.
 */
package com.welnotra.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotra.xmpp.message.MessageMaintenanceThread;
import com.welnotra.xmpp.tool.Tool;

/**
 * 网络变化: when the network is back, the chat link logs in again.
 */
public class ChatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Tool.isNetworkServiceAvailable(context)) {
			MessageMaintenanceThread.getInstance().start();
		}
	}
}
