/*
 * Starts and ends the chat session through preferences and services: login marks the user logged
 * in and starts both services, logout clears the user and wakes the connection thread. chatWith
 * opens a Chat for the user now stored.
 */
package com.welnotra.xmpp.message;

import android.content.Context;
import android.content.Intent;

import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.message.chat.Chat;
import com.welnotra.xmpp.service.MessageService;
import com.welnotra.xmpp.service.WelnotraService;

/**
 * 聊天入口: 登录后启动聊天连接, 打开会话.
 */
public class MessageManager {

	private static MessageManager instance;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * Called once the user ("userID", "token") has logged in: marks the login and starts the
	 * chat link and the fetch of the server time.
	 */
	public void login(Context context) {
		// The commit follows the puts, so the services started next read the new value.
		PreferenceWrapper.put("login", "1");
		PreferenceWrapper.commit();
		// Starting MessageService again on a later login only wakes the already running connection
		// thread.
		context.startService(new Intent(context, MessageService.class));
		context.startService(new Intent(context, WelnotraService.class).setAction(WelnotraService.ACTION_GET_SERVER_TIME));
	}

	/** Log out: marks the login ended and wakes the chat link, which drops its connection for user "0". */
	public void logout() {
		PreferenceWrapper.put("login", "0");
		// Setting the user to "0" is what makes MessageMaintenanceThread drop its connection and
		// skip any new login.
		PreferenceWrapper.put("userID", "0");
		PreferenceWrapper.commit();
		MessageMaintenanceThread.getInstance().reconnect();
	}

	/** targetId: 对方id, 群聊则为群id */
	public Chat chatWith(String targetId, ChatSession.CHAT_TYPE type) {
		// After logout or before any login, this yields a user id of "0" or "".
		return new Chat(PreferenceWrapper.get("userID", ""), targetId, type);
	}
}
