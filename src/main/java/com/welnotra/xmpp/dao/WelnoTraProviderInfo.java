package com.welnotra.xmpp.dao;

import android.net.Uri;

/**
 * The Uris of WelnoTraProvider's tables.
 */
public class WelnoTraProviderInfo {

	/**
	 * A resolver reaches the provider only when this matches the authority the provider is
	 * declared with.
	 */
	public static final String AUTHORITY = "com.welnotra.ui";
	/** 会话 tb_chatsession */
	public static final Uri CHAT_URI = Uri.parse("content://" + AUTHORITY + "/chatsession");
	/** 聊天消息 tb_chatmessage */
	public static final Uri CHATMESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/chat");
	public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
	public static final Uri GROUP_URI = Uri.parse("content://" + AUTHORITY + "/group");
}
