/*
 * Holds one chat message and moves it between forms. A database row arrives through the Cursor
 * constructor, or as a short summary row through the two-argument one. A server JSON message
 * arrives through parser. getContentValues writes the message back, and a Parcel passes it between
 * components. Since each enum travels by ordinal in rows, parcels and server data, reordering
 * constants changes what stored values mean. id stays -1 until the message has a database row.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnotra.xmpp.app.PreferenceWrapper;

import org.dom4j.DocumentException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息实体, one row of tb_chatmessage. userid is the owner's own id and targetid the peer (the
 * group id for a message sent to a group); the enums are stored as their ordinals.
 */
public class ChatMessage implements Parcelable {

	/** 类型 0发送 1接收 */
	public enum MESSAGE_TYPE {
		/**
		 * Stored by ordinal, so new constants belong at the end to keep existing rows valid.
		 */
		MESSAGE_SEND, MESSAGE_RECEIVE, MESSAGE_SYSTEM, MESSAGE_TIME
	}

	public enum MESSAGE_STATUS {
		/**
		 * ChatListAdapter treats STATUS_SEND as still sending and shows its fail mark for
		 * STATUS_SEND_FAIL.
		 */
		STATUS_SEND, STATUS_READ, STATUS_UNREAD, STATUS_SEALED, STATUS_SEND_FAIL
	}

	public enum MESSAGE_MEDIA_TYPE {
		/**
		 * parser indexes this enum directly with the server's mediaType number.
		 */
		MEDIA_TEXT, MEDIA_AUDIO, MEDIA_IMAGE, MEDIA_LOCATION, MEDIA_PUSH, MEDIA_INVALID
	}

	/**
	 * -1 means not yet stored; getContentValues and ChatListAdapter's id matching both test for
	 * it.
	 */
	private long id = -1;
	private String userid;
	private String targetid;
	private MESSAGE_TYPE type;
	/**
	 * A message from the no-argument constructor is text in a private chat until told otherwise.
	 */
	private MESSAGE_MEDIA_TYPE mediatype = MESSAGE_MEDIA_TYPE.MEDIA_TEXT;
	private String content;
	private long timestamp;
	private int sequence;
	private MESSAGE_STATUS status;
	private String mediaCache;
	private int audioTime;
	private String name;
	private String avatar;
	private ChatSession.CHAT_TYPE chat_type = ChatSession.CHAT_TYPE.PRIVATE_CHAT;
	private String groupId = "";
	private String groupName;
	private String owner_id;
	/** 服务器时间 */
	private String ts;

	public ChatMessage() {
	}

	public ChatMessage(long id, String userid, String targetid, MESSAGE_TYPE type,
			MESSAGE_MEDIA_TYPE mediatype, String content, long timestamp, int sequence,
			MESSAGE_STATUS status, String mediaCache, int audioTime, String name, String avatar,
			String groupId, String owner_id) {
		this.id = id;
		this.userid = userid;
		this.targetid = targetid;
		this.type = type;
		this.mediatype = mediatype;
		this.content = content;
		this.timestamp = timestamp;
		this.sequence = sequence;
		this.status = status;
		this.mediaCache = mediaCache;
		this.audioTime = audioTime;
		this.name = name;
		this.avatar = avatar;
		this.groupId = groupId;
		this.owner_id = owner_id;
	}

	/** 一行 ChatmessageColumns.QUERY_COLUMNS */
	public ChatMessage(Cursor c) {
		// Columns are looked up by name, so their order in the query does not matter, but each one
		// must be present.
		id = c.getLong(c.getColumnIndex("_id"));
		userid = c.getString(c.getColumnIndex("userid"));
		targetid = c.getString(c.getColumnIndex("targetid"));
		// A stored ordinal indexes values(); one outside the enum throws
		// ArrayIndexOutOfBoundsException.
		type = MESSAGE_TYPE.values()[c.getInt(c.getColumnIndex("type"))];
		mediatype = MESSAGE_MEDIA_TYPE.values()[c.getInt(c.getColumnIndex("mediatype"))];
		content = c.getString(c.getColumnIndex("content"));
		timestamp = c.getLong(c.getColumnIndex("timestamp"));
		sequence = c.getInt(c.getColumnIndex("sequence"));
		status = MESSAGE_STATUS.values()[c.getInt(c.getColumnIndex("status"))];
		mediaCache = c.getString(c.getColumnIndex("media_cache"));
		audioTime = c.getInt(c.getColumnIndex("audio_time"));
		name = c.getString(c.getColumnIndex("name"));
		avatar = c.getString(c.getColumnIndex("avatar"));
		chat_type = ChatSession.CHAT_TYPE.values()[c.getInt(c.getColumnIndex("chat_type"))];
		// groupId is read from the group_userid column, the same one getContentValues writes.
		groupId = c.getString(c.getColumnIndex("group_userid"));
		owner_id = c.getString(c.getColumnIndex("owner_id"));
	}

	/** 一行 targetid, content, max(timestamp), type, status, mediatype */
	public ChatMessage(Cursor c, int unused) {
		// Read by position in the order listed above. Fields not read keep their defaults: id -1
		// and chat_type PRIVATE_CHAT.
		targetid = c.getString(0);
		content = c.getString(1);
		timestamp = c.getLong(2);
		type = MESSAGE_TYPE.values()[c.getInt(3)];
		status = MESSAGE_STATUS.values()[c.getInt(4)];
		mediatype = MESSAGE_MEDIA_TYPE.values()[c.getInt(5)];
	}

	/**
	 * 解析服务器的一条消息 {senderId, receiverId, content, sentTime, isReaded, groupId, groupName,
	 * sequence, mediaType, name, avatar, audioTime}; a letter without a sender is a system message.
	 */
	public void parser(JSONObject o, ChatSession.CHAT_TYPE chatType) throws JSONException, DocumentException {
		// The current user's id decides below whether the message counts as sent or received.
		String me = PreferenceWrapper.get("userID", "");
		String sender = o.optString("senderId");
		chat_type = chatType;
		// A JSON null content stays null instead of becoming optString's "null" text.
		content = o.isNull("content") ? null : o.optString("content");
		timestamp = o.optLong("sentTime");
		// ts starts as the send time in text form: sentTime 1234 gives ts "1234".
		ts = String.valueOf(timestamp);
		sequence = o.optInt("sequence");
		// optInt gives 0 when mediaType is absent, so such a message is text; a number past the
		// last constant throws.
		mediatype = MESSAGE_MEDIA_TYPE.values()[o.optInt("mediaType")];
		name = o.optString("name");
		avatar = o.optString("avatar");
		audioTime = o.optInt("audioTime");
		// Only a group chat keeps the group id; a private one stores "".
		groupId = chatType == ChatSession.CHAT_TYPE.GROUP_CHAT ? o.optString("groupId") : "";
		// Null, not "", when groupName is absent.
		groupName = o.optString("groupName", null);
		userid = me;
		owner_id = me;
		// A message this user sent, say sender u1 while logged in as u1, is filed under its
		// receiver, or under the group in a group chat, and starts in STATUS_SEND.
		if (sender.equals(me)) {
			type = MESSAGE_TYPE.MESSAGE_SEND;
			targetid = chatType == ChatSession.CHAT_TYPE.GROUP_CHAT ? groupId : o.optString("receiverId");
			status = MESSAGE_STATUS.STATUS_SEND;
		} else {
			// Otherwise the peer is the sender, and an empty sender marks a system message.
			// isReaded 1 gives STATUS_READ; any other value, or none, gives STATUS_UNREAD.
			type = sender.length() == 0 ? MESSAGE_TYPE.MESSAGE_SYSTEM : MESSAGE_TYPE.MESSAGE_RECEIVE;
			targetid = sender;
			status = o.optInt("isReaded") == 1 ? MESSAGE_STATUS.STATUS_READ : MESSAGE_STATUS.STATUS_UNREAD;
		}
	}

	/** A new message (id -1, no server time) with this one's content and addressing. */
	public ChatMessage copy() {
		// sequence resets to 0 while id stays -1 and ts stays null, so storing the copy adds a new
		// row.
		ChatMessage m = new ChatMessage(-1, userid, targetid, type, mediatype, content, timestamp, 0, status,
				mediaCache, audioTime, name, avatar, groupId, owner_id);
		m.chat_type = chat_type;
		m.groupName = groupName;
		return m;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// Without a stored id, _id is left out so the insert takes a fresh row id; with one, the
		// row is written under that id.
		if (id > -1) {
			cv.put("_id", id);
		}
		cv.put("userid", userid);
		cv.put("targetid", targetid);
		cv.put("type", ordinal(type));
		cv.put("mediatype", ordinal(mediatype));
		cv.put("content", content);
		cv.put("timestamp", timestamp);
		cv.put("sequence", sequence);
		cv.put("status", ordinal(status));
		cv.put("media_cache", mediaCache);
		cv.put("audio_time", audioTime);
		cv.put("name", name);
		cv.put("avatar", avatar);
		// A null enum goes in as null through ordinal.
		cv.put("chat_type", ordinal(chat_type));
		cv.put("group_userid", groupId);
		cv.put("owner_id", owner_id);
		return cv;
	}

	/**
	 * Null stays null, so a missing enum becomes NULL in the column instead of 0.
	 */
	private static Integer ordinal(Enum<?> e) {
		return e == null ? null : e.ordinal();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	public MESSAGE_TYPE getType() {
		return type;
	}

	public void setType(MESSAGE_TYPE type) {
		this.type = type;
	}

	public MESSAGE_MEDIA_TYPE getMediatype() {
		return mediatype;
	}

	public void setMediatype(MESSAGE_MEDIA_TYPE mediatype) {
		this.mediatype = mediatype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public MESSAGE_STATUS getStatus() {
		return status;
	}

	public void setStatus(MESSAGE_STATUS status) {
		this.status = status;
	}

	public String getMediaCache() {
		return mediaCache;
	}

	public void setMediaCache(String mediaCache) {
		this.mediaCache = mediaCache;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(int audioTime) {
		this.audioTime = audioTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public ChatSession.CHAT_TYPE getChat_type() {
		return chat_type;
	}

	public void setChat_type(ChatSession.CHAT_TYPE chat_type) {
		this.chat_type = chat_type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back exactly; a new
		// field must go in at the same place in both.
		dest.writeLong(id);
		dest.writeString(userid);
		dest.writeString(targetid);
		// Null enums are written as -1 and read back as null, since -1 cannot index values().
		dest.writeInt(type == null ? -1 : type.ordinal());
		dest.writeInt(mediatype == null ? -1 : mediatype.ordinal());
		dest.writeString(content);
		dest.writeLong(timestamp);
		dest.writeInt(sequence);
		dest.writeInt(status == null ? -1 : status.ordinal());
		dest.writeString(mediaCache);
		dest.writeInt(audioTime);
		dest.writeString(name);
		dest.writeString(avatar);
		dest.writeInt(chat_type == null ? -1 : chat_type.ordinal());
		dest.writeString(groupId);
		// groupName and ts travel in the parcel even though getContentValues stores neither of
		// them.
		dest.writeString(groupName);
		dest.writeString(owner_id);
		dest.writeString(ts);
	}

	public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			// Private fields are assigned directly, and each value read replaces the default the
			// constructor set.
			ChatMessage m = new ChatMessage();
			m.id = in.readLong();
			m.userid = in.readString();
			m.targetid = in.readString();
			int t = in.readInt();
			m.type = t < 0 ? null : MESSAGE_TYPE.values()[t];
			t = in.readInt();
			m.mediatype = t < 0 ? null : MESSAGE_MEDIA_TYPE.values()[t];
			m.content = in.readString();
			m.timestamp = in.readLong();
			m.sequence = in.readInt();
			t = in.readInt();
			m.status = t < 0 ? null : MESSAGE_STATUS.values()[t];
			m.mediaCache = in.readString();
			m.audioTime = in.readInt();
			m.name = in.readString();
			m.avatar = in.readString();
			t = in.readInt();
			m.chat_type = t < 0 ? null : ChatSession.CHAT_TYPE.values()[t];
			m.groupId = in.readString();
			m.groupName = in.readString();
			m.owner_id = in.readString();
			m.ts = in.readString();
			return m;
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};
}
