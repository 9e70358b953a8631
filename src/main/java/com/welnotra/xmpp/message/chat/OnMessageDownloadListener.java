package com.welnotra.xmpp.message.chat;

import com.welnotra.xmpp.entity.ChatMessage;

/**
 * Download callbacks. The finish callback reports whether fetching the message's media succeeded.
 */
public interface OnMessageDownloadListener {
	/**
	 * 下载开始
	 * 
	 * @param msg
	 */
	public void onDownloadStart(ChatMessage msg);

	/**
	 * 下载结束
	 * 
	 * @param success
	 */
	public void onDownloadFinish(ChatMessage msg, boolean success);
}
