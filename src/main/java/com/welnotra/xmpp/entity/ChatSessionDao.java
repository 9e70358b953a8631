/*
 * Static helpers that read and change chat-session rows through the content provider at CHAT_URI.
 * Most calls pick a row by targetid together with owner_id, so each signed-in user has their own
 * copy of a conversation. Every read goes through getChatsessions, which maps cursor columns onto
 * ChatSession. insertChatSessionByChatmessage builds and stores a new session from an incoming
 * ChatMessage, and getContent makes the preview text it stores as last_message.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welnotra.WelnoTraApplication;
import com.welnotra.ui.R;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.tool.Tool;

import java.util.ArrayList;

/**
 * 聊天会话的Dao
 */
public class ChatSessionDao {

	/**
	 * 获取会话列表
	 * 
	 * @param context
	 * @param currentId
	 *            用户 id
	 * @return
	 */
	public static ArrayList<ChatSession> getChatSession(Context context,
			String currentId) {
		// Sorting by lastupdate descending puts the most recently updated conversation first. The
		// result is null if the provider returns no cursor.
		return getChatsessions(context, "owner_id=?",
				new String[] { currentId }, "lastupdate desc");
	}

	public static ChatSession getChatSessionByTargetId(Context context,
			String mUserId, String targetId) {
		// Returns the first matching row. No sort order is given, so if more than one row matches,
		// the provider decides which one comes first.
		String where = "(targetid=? AND owner_id=?)";
		String[] args = { targetId, mUserId };
		ArrayList<ChatSession> cs = getChatsessions(context, where, args, null);
		if (cs != null && cs.size() > 0) {
			return cs.get(0);
		} else {
			return null;
		}
	}

	private static ArrayList<ChatSession> getChatsessions(Context context,
			String where, String[] args, String order) {
		// Stays null when the query returns no cursor. Callers therefore see null in that case,
		// and an empty list when there is a cursor but no rows.
		ArrayList<ChatSession> cs = null;
		ContentResolver cr = context.getContentResolver();
		Cursor chatSessionCursor = cr
				.query(WelnoTraProviderInfo.CHAT_URI,
						new String[] {
								"targetid",
								"type",
								"num",
								"lastupdate",
								"createtime",
								"avatar",
								"name",
								"last_message",
								"owner_id" },
						where,
						args,
						order);
		if (chatSessionCursor != null) {
			cs = new ArrayList<ChatSession>();
			while (chatSessionCursor.moveToNext()) {
				ChatSession c = new ChatSession();
				// The projection has no userid column, so userid is never set on sessions read
				// here.
				c.setTargetId(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("targetid")));
				c.setLastUpdateTime(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("lastupdate")));
				c.setCreateTime(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("createtime")));
				c.setChatSessionName(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("name")));
				c.setAvatar(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("avatar")));
				c.setLastMessage(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("last_message")));
				c.setOwner_id(chatSessionCursor.getString(chatSessionCursor
						.getColumnIndex("owner_id")));
				// Only 0 and 1 are mapped. Any other stored value leaves type null, and
				// getContentValues would then throw if that session were written back.
				switch (chatSessionCursor.getInt(chatSessionCursor
						.getColumnIndex("type"))) {
				case 0:
					c.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
					break;
				case 1:
					c.setType(ChatSession.CHAT_TYPE.GROUP_CHAT);
					break;
				default:
					break;
				}
				c.setUnreadNum(chatSessionCursor.getInt(chatSessionCursor
						.getColumnIndex("num")));
				cs.add(c);
			}
			chatSessionCursor.close();
		}
		return cs;
	}

	/**
	 * 清空最后一条消息内容
	 * 
	 * @param context
	 * @param targetId
	 *            对方id 群聊则为群ID
	 * @param currentId
	 *            用户 id
	 */
	public static void clearLastMsg(Context context, String targetId,
			String currentId) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// Only last_message is blanked. The row, its unread count and its lastupdate stay as they
		// were.
		cv.put("last_message", "");
		cr.update(
				WelnoTraProviderInfo.CHAT_URI,
				cv,
				"targetid=? and owner_id=?", new String[] { targetId, currentId });
	}

	/**
	 * 清空未读消息数
	 * 
	 * @param context
	 * @param targetId
	 *            对方id 群聊则为群ID
	 * @param currentId
	 *            用户 id
	 */
	public static void clearUnreadNum(Context context, String targetId,
			String currentId) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// Resets the unread count for one owner's session only. Other owners' rows for the same
		// target keep their counts.
		cv.put("num", 0);
		cr.update(
				WelnoTraProviderInfo.CHAT_URI,
				cv,
				"targetid=? and owner_id=?", new String[] { targetId, currentId });
	}

	/**
	 * 插入一条会话
	 * 
	 * @param context
	 * @param chatSession
	 */
	public static void insertChatSession(Context context,
			ChatSession chatSession) {
		ContentResolver cr = context.getContentResolver();
		// Writes every field from getContentValues, so the session's type must already be set.
		cr.insert(WelnoTraProviderInfo.CHAT_URI, chatSession.getContentValues());
	}

	/**
	 * 更新会话名称
	 * 
	 * @param context
	 * @param targetId
	 *            对方id 群聊则为群ID
	 * @param name
	 *            名称
	 */
	public static void updateChatSessionName(Context context, String targetId,
			String name) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// The filter uses targetid alone, so the new name applies to that target's session under
		// every owner_id stored on the device.
		cr.update(WelnoTraProviderInfo.CHAT_URI, cv,
				"targetid=?",
				new String[] { targetId });
	}

	/**
	 * 更新 用户昵称
	 * 
	 * @param context
	 * @param targetid
	 * @param currentId
	 * @param newname
	 * @param avatar
	 */
	public static void updateChatSessionNameAndAvatar(Context context,
			String targetid, String currentId, String newname, String avatar) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("name", newname);
		cv.put("avatar", avatar);
		cr.update(
				WelnoTraProviderInfo.CHAT_URI,
				cv,
				"targetid=? and owner_id=?", new String[] { targetid, currentId });
	}

	/**
	 * 获取名字未知(名字为空格)的 Session
	 * 
	 * @param context
	 */
	public static ArrayList<ChatSession> getUnknowNameSessions(Context context,
			String currentId) {
		String select = "name=? and owner_id=?";
		// A name of exactly one space marks a session whose name is still unknown. The match is
		// exact, so sessions with an empty or null name are not returned.
		String[] args = { " ", currentId };
		return getChatsessions(context, select, args, null);
	}

	/**
	 * 更新会话的消息和时间
	 * 
	 * @param context
	 * @param userId
	 * @param targetId
	 *            对方id 群聊则为群ID
	 * @param message
	 *            消息内容
	 * @param time
	 *            会话的时间
	 */
	public static void updateChatSessionMessageAndTime(Context context,
			String userId, String targetId, String message, long time) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("last_message", message);
		// time is a long here, while insertChatSessionByChatmessage stores the string from
		// Tool.nowTime in the same column. The "lastupdate desc" sort in getChatSession compares
		// whatever values are stored.
		cv.put("lastupdate", time);
		cr.update(WelnoTraProviderInfo.CHAT_URI, cv,
				"targetid=? and owner_id=?",
				new String[] { targetId, userId });
	}

	/**
	 * 删除会话
	 * 
	 * @param context
	 * @param targetId
	 *            对方id 群聊则为群ID
	 * @param currentId
	 *            用户 id
	 */
	public static void deleteChatSessionById(Context context, String targetId,
			String currentId) {
		ContentResolver cr = context.getContentResolver();
		// Deletes the same row that deleteById deletes, using the same filter.
		cr.delete(WelnoTraProviderInfo.CHAT_URI,
				"targetid=? and owner_id=?", new String[] { targetId, currentId });
	}

	/**
	 * 删除会话
	 * 
	 * @param context
	 * @param targetid
	 *            对方id 群聊则为群ID
	 * @param currentId
	 *            用户 id
	 */
	public static void deleteById(Context context, String targetid,
			String currentId) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(WelnoTraProviderInfo.CHAT_URI,
				"targetid=? and owner_id=?", new String[] { targetid, currentId });
	}

	/**
	 * 删除用户全部会话
	 * 
	 * @param context
	 * @param currentId
	 */
	public static void deleteAll(Context context, String currentId) {
		ContentResolver cr = context.getContentResolver();
		// Removes every session belonging to this owner, both private and group.
		cr.delete(WelnoTraProviderInfo.CHAT_URI,
				"owner_id=?",
				new String[] { currentId });
	}

	/**
	 * 新建一个Session
	 * 
	 * @param userid
	 *            用户 id
	 * @param message
	 *            消息
	 * @return
	 */
	public static ChatSession insertChatSessionByChatmessage(String userid,
			ChatMessage message) {
		// Both timestamps are set from two separate Tool.nowTime calls. The unread count starts at
		// 1 because the session is created for the message just received.
		ChatSession s = new ChatSession();
		s.setCreateTime(Tool.nowTime());
		s.setLastUpdateTime(Tool.nowTime());
		// For a group the target is the group id and the avatar is set to an empty string. For a
		// private chat the target is the other party's id. An empty name or avatar is left null
		// instead of being trimmed.
		if (message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT) {
			s.setTargetId(message.getGroupId());
			if (!TextUtils.isEmpty(message.getGroupName())) {
				s.setChatSessionName(message.getGroupName().trim());
			}
			s.setAvatar("");
			s.setType(ChatSession.CHAT_TYPE.GROUP_CHAT);
		} else {
			s.setTargetId(message.getTargetid());
			if (!TextUtils.isEmpty(message.getName())) {
				s.setChatSessionName(message.getName().trim());
			}
			if (!TextUtils.isEmpty(message.getAvatar())) {
				s.setAvatar(message.getAvatar().trim());
			}
			s.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
		}
		s.setUnreadNum(1);
		s.setLastMessage(getContent(message));
		// owner_id and userid both come from the stored "userID" preference, which gives an empty
		// string if it is missing, not from the userid argument. The insert uses the
		// application-wide context.
		String myId = PreferenceWrapper.get("userID", "");
		s.setOwner_id(myId);
		s.setUserid(myId);
		insertChatSession(WelnoTraApplication.mContext, s);
		Log.i("TIME", s.toString());
		return s;
	}

	/**
	 * Media checks run first, so an audio message in a group shows only the audio label with no
	 * "sender:" prefix.
	 */
	public static String getContent(ChatMessage message) {
		// Checked in this order: audio, image, location, system message, group chat, then plain
		// text. A group text "hi" from sender "Tom" gives "Tom:hi". A null sender gives "null:hi",
		// because concatenation turns null into the text "null".
		return message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO ? WelnoTraApplication.mContext
				.getString(R.string.audio) : message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE ? WelnoTraApplication.mContext
				.getString(R.string.image) : message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_LOCATION ? WelnoTraApplication.mContext
				.getString(R.string.location) : message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM ? WelnoTraApplication.mContext
				.getString(R.string.system_info) : message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT ? message.getName()
				+ ":" + message.getContent() : message.getContent();
	}
}
