/*
 * Callbacks passed with each queued message, reporting when its sending starts and when it
 * finishes, with a success flag.
 */
package com.welnotra.xmpp.message.chat;

import com.welnotra.xmpp.entity.ChatMessage;

public interface OnMessageSendListener {
	/**
	 * 消息发送开始
	 * 
	 * @param msg
	 */
	public void onMessageSendStart(ChatMessage msg);

	/**
	 * 消息发送结束
	 * 
	 * @param success
	 */
	public void onMessageSendFinish(ChatMessage msg, boolean success);

}
