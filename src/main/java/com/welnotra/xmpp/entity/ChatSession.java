/*
 * Holds one chat-list entry, either a private chat or a group chat. ChatSessionDao fills it from
 * the chat table and writes it back through getContentValues, which maps each field to a column
 * name. The chat type is stored as its enum ordinal, so the numeric column and the enum order must
 * stay in step.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentValues;

/**
 * 聊天Session实体
 */
public class ChatSession {

	/**
	 * ChatSessionDao reads the stored type back by ordinal: 0 becomes PRIVATE_CHAT and 1 becomes
	 * GROUP_CHAT. Reordering or inserting constants here changes what existing rows mean.
	 */
	public enum CHAT_TYPE {
		PRIVATE_CHAT,// 私聊
		GROUP_CHAT// 多人群聊
	}

	/** 群聊为群的名字 单聊则是对方的姓名 */
	private String ChatSessionName;
	/** 群聊为群的头像 单聊则是对方的头像 */
	private String avatar;
	/** targetId 对方id 群聊则为该群id */
	private String targetId;
	/** 聊天类型 单聊/群聊 */
	private CHAT_TYPE type;
	/** 上次更新时间(本地排序) */
	private String lastUpdateTime;
	/** 创建时间 */
	private String createTime;

	/** 最后一条消息记录 */
	private String lastMessage;
	// 当前用户ID
	private String userid;

	// 未读消息条数
	private int unreadNum;
	// 会话所属用户ID
	private String owner_id;

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getChatSessionName() {
		return ChatSessionName;
	}

	public void setChatSessionName(String chatSessionName) {
		this.ChatSessionName = chatSessionName;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public CHAT_TYPE getType() {
		return type;
	}

	public void setType(CHAT_TYPE type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Builds the row for an insert, keyed by column names that must match the ones ChatSessionDao
	 * queries. userid is written here, but getChatsessions does not read it back, so sessions
	 * loaded from the table have a null userid.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("targetid", targetId);
		cv.put("userid", userid);
		// ordinal() is called on type, so type must be set before this; a null type throws
		// NullPointerException.
		cv.put("type", type.ordinal());
		cv.put("num", unreadNum);
		cv.put("name", ChatSessionName);
		cv.put("avatar", avatar);
		cv.put("last_message", lastMessage);
		cv.put("lastupdate", lastUpdateTime);
		cv.put("createtime", createTime);
		cv.put("owner_id", owner_id);
		return cv;
	}

	@Override
	public String toString() {
		return "ChatSession [ChatSessionName=" + ChatSessionName + ", avatar="
				+ avatar + ", targetId=" + targetId + ", type=" + type
				+ ", lastUpdateTime=" + lastUpdateTime + ", createTime="
				+ createTime + ", lastMessage=" + lastMessage + ", userid="
				+ userid + ", unreadNum=" + unreadNum + ", owner_id="
				+ owner_id + "]";
	}

}
