/*
 * Reads, writes and deletes chat message rows through the content resolver, turning cursor rows
 * into ChatMessage objects and ChatMessage objects into ContentValues. Paged reads all go through
 * getMessagesBase, which takes the newest N matching rows and hands them back oldest first.
 * Aggregate lookups such as max(sequence) or count(_id) go through the getSingleData overloads,
 * which read one cell and fall back to a default. Status, media type, message type and chat type
 * are stored as enum ordinals, so the read paths and the status updates rely on the enum
 * declaration order staying fixed.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.dao.ChatmessageColumns;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_STATUS;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_TYPE;
import com.welnotra.xmpp.entity.ChatSession.CHAT_TYPE;
import com.welnotra.xmpp.tool.Tool;
import com.welnotra.xmpp.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over the chat message content provider. Every call goes through
 * WelnoTraProviderInfo.CHATMESSAGE_URI.
 */
public class ChatMessageDao
{
	/**
	 * Builds the paged message list for the public getters; returns null, not an empty list, when
	 * the cursor is null or has no rows, so callers must check for null.
	 */
	private static ArrayList<ChatMessage> getMessagesBase(Context context,
			String where, String[] selectionArgs, int limit)
	{
		ArrayList<ChatMessage> result = null;

		ChatMessage oneChat = null;
		ContentResolver messageCr = context.getContentResolver();
		// With limit > 0 the limit clause rides inside the sort order, so the provider gets ORDER
		// BY _id desc limit 0,N and keeps only the newest N rows; with limit 0 no order is given
		// and every matching row comes back.
		Cursor messageCursor = messageCr.query(
				WelnoTraProviderInfo.CHATMESSAGE_URI, new String[]
				{ "_id", "content", "userid", "timestamp", "targetid",
						"audio_time", "mediatype", "media_cache", "type",
						"chat_type", "name", "avatar", "status",
						"group_userid", "owner_id" }, where, selectionArgs,
				limit == 0 ? null : "_id desc limit 0," + limit);

		if (messageCursor != null)
		{
			// Walking from the last row back to the first reverses the descending order, so the
			// list ends up ascending by _id. For example, with limit 20 over _id 1..50 the cursor
			// holds 50 down to 31 and the list holds 31 up to 50.
			if (messageCursor.moveToLast())
			{
				result = new ArrayList<ChatMessage>();
				do
				{
					oneChat = new ChatMessage();
					oneChat.setId(messageCursor.getLong(messageCursor
							.getColumnIndex("_id")));
					oneChat.setUserid(messageCursor.getString(messageCursor
							.getColumnIndex("userid")));
					oneChat.setTargetid(messageCursor.getString(messageCursor
							.getColumnIndex("targetid")));
					oneChat.setContent(messageCursor.getString(messageCursor
							.getColumnIndex("content")));
					oneChat.setTimestamp(messageCursor.getLong(messageCursor
							.getColumnIndex("timestamp")));
					oneChat.setMediaCache(messageCursor.getString(messageCursor
							.getColumnIndex("media_cache")));
					oneChat.setAudioTime(messageCursor.getInt(messageCursor
							.getColumnIndex("audio_time")));
					oneChat.setName(messageCursor.getString(messageCursor
							.getColumnIndex("name")));
					oneChat.setAvatar(messageCursor.getString(messageCursor
							.getColumnIndex("avatar")));
					oneChat.setGroupId(messageCursor.getString(messageCursor
							.getColumnIndex("group_userid")));
					oneChat.setOwner_id(messageCursor.getString(messageCursor
							.getColumnIndex("owner_id")));

					// The stored integers index straight into the enum values arrays, so a stored
					// number outside an enum's range throws ArrayIndexOutOfBoundsException while
					// the list is being built.
					oneChat.setChat_type(CHAT_TYPE.values()[messageCursor
							.getInt(messageCursor
									.getColumnIndex("chat_type"))]);

					oneChat.setStatus(MESSAGE_STATUS.values()[messageCursor
							.getInt(messageCursor
									.getColumnIndex("status"))]);
					oneChat.setMediatype(MESSAGE_MEDIA_TYPE.values()[messageCursor
							.getInt(messageCursor
									.getColumnIndex("mediatype"))]);
					oneChat.setType(MESSAGE_TYPE.values()[messageCursor
							.getInt(messageCursor
									.getColumnIndex("type"))]);
					result.add(oneChat);

				} while (messageCursor.moveToPrevious());

			}
			messageCursor.close();
		}
		return result;

	}

	/**
	 * Selects every row of one group in the given owner's store, whoever sent it, with the newest
	 * limit rows returned oldest first.
	 */
	public static ArrayList<ChatMessage> getMessageById(Context context,
			String mUserid, String groupUserid, int limit)
	{
		String where = "group_userid=? and owner_id=?";
		String[] selectionArgs =
		{ groupUserid, mUserid };
		return getMessagesBase(context, where, selectionArgs, limit);
	}

	/**
	 * Matches rows whose name column holds the empty string, with no limit; together with
	 * updataNameAndAvatarById this lets callers fill in names and avatars afterwards.
	 */
	public static ArrayList<ChatMessage> getUnknowNameMessage(Context context,
			String mUserid)
	{
		String where = "name=? and owner_id=?";
		String[] selectionArgs =
		{ "", mUserid };
		return getMessagesBase(context, where, selectionArgs, 0);

	}

	/**
	 * Writes only name and avatar on the single row whose _id matches; every other column is left
	 * as it is.
	 */
	public static void updataNameAndAvatarById(Context context,
			String messageId, String name, String avatar)
	{
		String where = "_id=?";
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("avatar", avatar);
		context.getContentResolver().update(
				WelnoTraProviderInfo.CHATMESSAGE_URI, cv, where,
				new String[]
				{ messageId });

	}

	/**
	 * Unlike getMessageById, this adds userid equal to the owner, so only rows whose userid column
	 * is the owner's id are returned.
	 */
	public static ArrayList<ChatMessage> getGroupMessages(Context context,
			String mUserid, String groupUserid, int limit)
	{
		String where = "group_userid=? and owner_id=? and userid=?";
		String[] selectionArgs =
		{ groupUserid, mUserid, mUserid };
		return getMessagesBase(context, where, selectionArgs, limit);
	}

	/**
	 * With oldId present, only rows newer than it are read and the newest limit of those are kept;
	 * with oldId empty or null it behaves exactly like getGroupMessages.
	 */
	public static ArrayList<ChatMessage> getGroupMessageUpdata(Context context,
			String mUserid, String groupUserid, int limit, String oldId)
	{
		boolean hasOldId = !TextUtils.isEmpty(oldId);
		String where = "group_userid=? and owner_id=? and userid=?"
				+ (hasOldId ? " and _id>?" : "");

		// the id argument is only passed when its placeholder is in the selection
		String[] selectionArgs = hasOldId ? new String[]
		{ groupUserid, mUserid, mUserid, oldId } : new String[]
		{ groupUserid, mUserid, mUserid };
		return getMessagesBase(context, where, selectionArgs, limit);

	}

	/**
	 * Private chat rows are told apart from group rows by an empty group_userid; owner_id is set
	 * to the same userid as the sender filter.
	 */
	public static ArrayList<ChatMessage> getMessages(Context context,
			String userid, String targetid, int page)
	{
		String where = "userid=? and targetid=? and group_userid=? and owner_id=?";
		String[] selectionArgs =
		{ userid, targetid, "", userid };
		return getMessagesBase(context, where, selectionArgs, page);
	}

	/**
	 * Same filter as getMessages plus an optional lower bound on _id, so it returns the newest
	 * page of rows that arrived after oldId.
	 */
	public static ArrayList<ChatMessage> getMessageUpdata(Context context,
			String userid, String targetid, int page, String oldId)
	{
		boolean hasOldId = !TextUtils.isEmpty(oldId);
		String where = "userid=? and targetid=? and group_userid=? and owner_id=?"
				+ (hasOldId ? " and _id> ?" : "");

		// the id argument is only passed when its placeholder is in the selection
		String[] selectionArgs = hasOldId ? new String[]
		{ userid, targetid, "", userid, oldId } : new String[]
		{ userid, targetid, "", userid };
		return getMessagesBase(context, where, selectionArgs, page);
	}

	/**
	 * 获取指定条件的聊天消息
	 * 
	 * @param context
	 *            上下文
	 * @param userid
	 *            当前聊天人
	 * @param targetid
	 *            聊天对象
	 * @param page
	 *            每页加载的消息
	 * @param startId
	 *            只加载_id小于该值的消息
	 * @return
	 */
	public static ArrayList<ChatMessage> getPrivateChatMessages(
			Context context, String userid, String targetid, int page,
			long startId)
	{
		// The _id<? bound together with the descending limit picks the page rows just below
		// startId; for example, with startId 100 and page 20 it returns _id 80..99 if all exist,
		// in ascending order.
		String where = "userid=? and targetid=? and group_userid=? and owner_id=? and _id<?";

		String[] selectionArgs =
		{ userid, targetid, "", userid, startId + "" };
		return getMessagesBase(context, where, selectionArgs, page);
	}

	/** 群聊中 _id 小于 startId 的消息 (older ones, for paging back) */
	public static ArrayList<ChatMessage> getGroupChatMessages(Context context,
			String userid, String groupId, int page, long startId)
	{
		// No userid filter here, so messages from every group member with this owner are paged.
		String where = "group_userid=? and owner_id=? and _id<?";
		String[] selectionArgs =
		{ groupId, userid, startId + "" };
		return getMessagesBase(context, where, selectionArgs, page);
	}

	/**
	 * Skips the provider entirely for a null or empty list and returns 0; otherwise returns the
	 * provider's count of inserted rows.
	 */
	public static int bulkInsert(Context context, List<ChatMessage> message)
	{
		int count = 0;
		if (message != null && message.size() != 0)
		{
			Uri uri = WelnoTraProviderInfo.CHATMESSAGE_URI;
			ContentValues[] values = getContentValues(message);
			count = context.getContentResolver().bulkInsert(uri, values);
		}

		return count;
	}

	/**
	 * Matches on the timestamp string, so every row sharing that timestamp gets the new status
	 * ordinal, not just one message.
	 */
	public static int updateMessageStatus(Context context, String time,
			MESSAGE_STATUS hasread)
	{
		String where = "timestamp=?";
		String[] selectionArgs =
		{ time };
		ContentValues values = new ContentValues();
		values.put("status", hasread.ordinal());
		return update(context, values, where, selectionArgs);

	}

	/**
	 * Same timestamp match as updateMessageStatus, writing the local media path into media_cache
	 * for each matching row.
	 */
	public static int updateMessageMediaPath(Context context, String time,
			String mediaPath)
	{
		String where = "timestamp=?";
		String[] selectionArgs =
		{ time };
		ContentValues values = new ContentValues();
		values.put("media_cache", mediaPath);
		return update(context, values, where, selectionArgs);

	}

	/**
	 * Uses the application context, so it can be called without an Activity or Service at hand.
	 */
	public static void deleteChatMessages(String userid, String targetId)
	{
		// 删除本地消息数据库中某个聊天记录

		ChatMessageDao.delete(WelnoTraApplication.getAppContext(),
				"userid=? and targetid=? and owner_id=?", new String[]
				{ userid, targetId, userid });
	}

	/**
	 * Removes every row owned by the user, private and group alike.
	 */
	public static void deleteAllMessages(String userid)
	{
		// 删除本地消息数据库中所有聊天
		delete(WelnoTraApplication.getAppContext(), "owner_id=?", new String[]
		{ userid });
	}

	/**
	 * Removes only rows whose userid is the user inside that group.
	 */
	public static void deleteGroupChatMessages(String userid, String targetId)
	{
		delete(WelnoTraApplication.getAppContext(),
				"userid=? and group_userid=? and owner_id=?", new String[]
		{ userid, targetId, userid });
	}

	/**
	 * Finds rows by their old timestamp and rewrites timestamp, sequence and status together.
	 */
	public static int updateMessageTimeandSeq(Context appContext,
			long old_time, String time, String seq, MESSAGE_STATUS status)
	{
		ContentValues cv = new ContentValues();
		cv.put("timestamp", time);
		cv.put("sequence", seq);
		cv.put("status", status.ordinal());

		return update(appContext, cv, "timestamp=?",
				new String[]
				{ old_time + "" });
	}

	/**
	 * Same three columns as updateMessageTimeandSeq, but matched by _id, so at most one row
	 * changes.
	 */
	public static int updateMessage(Context appContext, long id, String time,
			String seq, MESSAGE_STATUS status)
	{
		ContentValues cv = new ContentValues();
		cv.put("timestamp", time);
		cv.put("sequence", seq);
		cv.put("status", status.ordinal());

		return update(appContext, cv, "_id=?",
				new String[]
				{ id + "" });
	}

	/**
	 * 插入5分钟时间区间；如果插入则返回新插入消息；如果和上一条时间相隔小于5分钟则返回null
	 * */
	public static ChatMessage insertTimeMessage(Context context,
			ChatMessage msg, String time)
	{
		ChatMessage newBuildMessage = null;
		// Long.valueOf throws NumberFormatException for a non-numeric time. Example: previous time
		// 1000000 and message at 1200000 gives 200000 < 300000, so null; a message at 1400000
		// gives 400000 and a time row is inserted.
		if ((msg.getTimestamp() - Long.valueOf(time)) < 300000L)
		{
			newBuildMessage = null;
		} else
		{
			// The separator row copies target, user, chat type and timestamp from the message and
			// carries the formatted date as its content.
			newBuildMessage = new ChatMessage();
			newBuildMessage.setTargetid(msg.getTargetid());
			newBuildMessage.setUserid(msg.getUserid());
			newBuildMessage.setType(MESSAGE_TYPE.MESSAGE_TIME);
			newBuildMessage.setContent(Tool.parseDateTime(msg.getTimestamp()));
			newBuildMessage.setTimestamp(msg.getTimestamp());
			newBuildMessage.setChat_type(msg.getChat_type());
			newBuildMessage.setOwner_id(msg.getUserid());

			// The public insert sets the new row id on newBuildMessage before it is returned.
			insert(context, newBuildMessage);
			return newBuildMessage;
		}
		return newBuildMessage;
	}

	private static int update(Context context, ContentValues values,
			String where, String[] selectionArgs)
	{
		return context.getContentResolver().update(
				WelnoTraProviderInfo.CHATMESSAGE_URI, values, where,
				selectionArgs);
	}

	public static int delete(Context context, String where,
			String[] selectionArgs)
	{
		return context.getContentResolver().delete(
				WelnoTraProviderInfo.CHATMESSAGE_URI, where, selectionArgs);
	}

	public static int deleteClerkText(Context context, String where,
			String[] selectionArgs)
	{
		return context.getContentResolver().delete(
				WelnoTraProviderInfo.CHATMESSAGE_URI, where, selectionArgs);
	}

	/**
	 * Any exception from the insert or from parseId is swallowed and -1 is returned, so callers
	 * see failure only through the -1 value.
	 */
	private static long insert(Context context, ContentValues values)
	{
		long ret = -1;
		try
		{
			Uri uri = context.getContentResolver().insert(
					WelnoTraProviderInfo.CHATMESSAGE_URI, values);
			ret = ContentUris.parseId(uri);
		} catch (Exception e)
		{

		}

		return ret;
	}

	/**
	 * The array keeps list order, one ContentValues per message.
	 */
	private static ContentValues[] getContentValues(List<ChatMessage> messages)
	{
		int count = messages.size();
		ContentValues[] values = new ContentValues[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = messages.get(i).getContentValues();
		}
		return values;
	}

	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder)
	{
		return context.getContentResolver().query(
				WelnoTraProviderInfo.CHATMESSAGE_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * Rows are built with the single-argument ChatMessage cursor constructor; a null cursor yields
	 * Collections.emptyList, which cannot be added to.
	 */
	private static List<ChatMessage> queryFromCursor(Cursor cursor)
	{
		List<ChatMessage> data;
		if (cursor != null)
		{
			data = new ArrayList<ChatMessage>(cursor.getCount());
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext())
			{
				data.add(new ChatMessage(cursor));
			}

			cursor.close();
		} else
		{
			data = Collections.emptyList();
		}
		return data;
	}

	/**
	 * Differs from queryFromCursor only in using the ChatMessage(cursor, 0) constructor.
	 */
	private static List<ChatMessage> queryCursor(Cursor cursor)
	{
		List<ChatMessage> data;
		if (cursor != null)
		{
			data = new ArrayList<ChatMessage>(cursor.getCount());
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext())
			{
				data.add(new ChatMessage(cursor, 0));
			}

			cursor.close();
		} else
		{
			data = Collections.emptyList();
		}
		return data;
	}

	/**
	 * The id, including -1 on failure, is written back onto the message as well as returned.
	 */
	public static long insert(Context context, ChatMessage message)
	{
		long id = insert(context, message.getContentValues());
		message.setId(id);
		return id;
	}

	public static List<ChatMessage> query(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return queryFromCursor(cursor);
	}

	/**
	 * Fixed to the newest 20 rows by _id, returned in descending order, unlike getMessagesBase.
	 */
	public static List<ChatMessage> query(Context context, String selection,
			String[] selectionArgs)
	{
		return query(context, ChatmessageColumns.QUERY_COLUMNS, selection,
				selectionArgs, "_id desc" + " limit 0,20");
	}

	/**
	 * In SQLite a single max() aggregate makes the other bare columns come from the row holding
	 * the maximum timestamp, so this returns one row describing the latest message between the two
	 * users.
	 */
	public static List<ChatMessage> queryNewMessage(Context context,
			String userId, String targetId)
	{
		String[] projection = new String[]
		{ "targetid", "content", "max(timestamp)", "type", "status",
				"mediatype" };
		String selection = StringUtils.combineStrings(
				new String[]
				{ "userid", " = ? and ", "targetid", " = ?" });
		String[] selectionArgs = new String[]
		{ userId, targetId };
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, "_id desc" + " limit 0,20");
		return queryCursor(cursor);

	}

	/**
	 * No sort order and no limit: every row owned by the user.
	 */
	public static List<ChatMessage> queryAllMessagsByUserid(Context context,
			String userId)
	{
		String selection = StringUtils.combineStrings(new String[]
		{ "owner_id", " = ?" });
		String[] selectionArgs = new String[]
		{ userId };
		return query(context, ChatmessageColumns.QUERY_COLUMNS, selection,
				selectionArgs, null);
	}

	/**
	 * Only the first matching row is read and only name and avatar are copied; returns null when
	 * the cursor is null or empty.
	 */
	public static ChatMessage queryNameAvatar(Context context, String selection,
			String[] args)
	{
		String[] projection = new String[]
		{ "name", "avatar", "target_cardid" };

		ChatMessage result = null;
		Cursor cur = getQueryCursor(context, projection, selection, args, null);
		if (cur != null)
		{
			cur.moveToFirst();
			if (!cur.isAfterLast())
			{
				result = new ChatMessage();
				result.setName(cur.getString(0));
				result.setAvatar(cur.getString(1));
			}
			cur.close();
		}
		return result;
	}

	/**
	 * min(sequence) over rows with sequence above 0; no rows gives NULL, which the int
	 * getSingleData turns into 0.
	 */
	public static int queryMinSequence(Context context, String mUserId)
	{
		String[] projection = new String[]
		{ "min(sequence)" };
		String selection = StringUtils.combineStrings(new String[]
		{ "userid", "= ? and ", "sequence", " > 0" });
		String[] selectionArgs = new String[]
		{ mUserId };
		return getSingleData(context, projection, selection, selectionArgs,
				null, 0);
	}

	/**
	 * A null or MEDIA_INVALID type returns null without querying; otherwise only the first
	 * matching row is turned into a message.
	 */
	public static ChatMessage queryChatMessage(Context context, String userId,
			String targetId, MESSAGE_MEDIA_TYPE mediaType)
	{
		ChatMessage message = null;
		if (mediaType != null && mediaType != MESSAGE_MEDIA_TYPE.MEDIA_INVALID)
		{
			String selection = StringUtils.combineStrings(new String[]
			{ "userid", "=? and ", "targetid", "=? and ", "mediatype", "=?" });
			String[] selectionArgs = new String[]
			{ userId, targetId, mediaType.ordinal() + "" };
			Cursor cursor = getQueryCursor(context,
					ChatmessageColumns.QUERY_COLUMNS, selection,
					selectionArgs, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					message = new ChatMessage(cursor);
				}
				cursor.close();
			}
		}
		return message;
	}

	/**
	 * Like updateMessageMediaPath but matched by _id, so at most one row changes.
	 */
	public static int updateMediaCache(Context context, String mediaCache,
			long id)
	{
		String selection = StringUtils.combineStrings(new String[]
		{ "_id", " = ?" });
		String[] selectionArgs = new String[]
		{ id + "" };
		ContentValues values = new ContentValues();
		values.put("media_cache", mediaCache);
		return context.getContentResolver().update(
				WelnoTraProviderInfo.CHATMESSAGE_URI, values, selection,
				selectionArgs);

	}

	/**
	 * The same selectionArgs array serves both updates, since both where clauses use the same four
	 * placeholders in the same order.
	 */
	public static int updateMessageStatus(Context context, String mUserID,
			String mTargetID)
	{
		// 将语音以外的未读消息标为已读
		String where1 = "userid=? and targetid=? and status=? and mediatype<>?";

		String[] selectionArgs =
		{ mUserID, mTargetID, MESSAGE_STATUS.STATUS_UNREAD.ordinal() + "",
				MESSAGE_MEDIA_TYPE.MEDIA_AUDIO.ordinal() + "" };
		ContentValues values1 = new ContentValues();
		values1.put("status", MESSAGE_STATUS.STATUS_READ.ordinal());
		int row1 = update(context, values1, where1, selectionArgs);

		// 将语音的未读消息
		String where2 = "userid=? and targetid=? and status=? and mediatype=?";
		ContentValues values2 = new ContentValues();
		values2.put("status", MESSAGE_STATUS.STATUS_SEALED.ordinal());
		int row2 = update(context, values2, where2, selectionArgs);

		return row1 + row2;

	}

	/**
	 * The empty group_userid literal keeps group rows out, so only private-chat unread rows become
	 * read.
	 */
	public static int updateMessageStatusNoGroup(Context context,
			String mUserID, String mTargetID)
	{
		// 将非群聊的未读消息标为已读
		String where1 = "userid=? and targetid=? and status=? and group_userid=''";

		String[] selectionArgs =
		{ mUserID, mTargetID, MESSAGE_STATUS.STATUS_UNREAD.ordinal() + "" };
		ContentValues values1 = new ContentValues();
		values1.put("status", MESSAGE_STATUS.STATUS_READ.ordinal());
		return update(context, values1, where1, selectionArgs);

	}

	/**
	 * Marks unread rows of one group as read.
	 */
	public static int updateMessageStatusInGroup(Context context,
			String mUserID, String groupId)
	{
		// 将群聊中的未读消息标为已读
		String where1 = "userid=? and group_userid=? and status=? and group_userid<>''";

		String[] selectionArgs =
		{ mUserID, groupId, MESSAGE_STATUS.STATUS_UNREAD.ordinal() + "" };
		ContentValues values1 = new ContentValues();
		values1.put("status", MESSAGE_STATUS.STATUS_READ.ordinal());
		return update(context, values1, where1, selectionArgs);

	}

	/**
	 * Requires both the user and the _id to match, so a message id belonging to another userid is
	 * not changed.
	 */
	public static int updateSingleMessageStatus(Context context,
			String mUserID, String mMessageId, MESSAGE_STATUS status)
	{
		String where = "userid=? and _id=?";
		String[] selectionArgs =
		{ mUserID, mMessageId };
		ContentValues values = new ContentValues();
		values.put("status", status.ordinal());
		return update(context, values, where, selectionArgs);
	}

	/**
	 * The id is concatenated into the selection and the args are null; every column from
	 * getContentValues is overwritten on that row.
	 */
	public static int update(Context context, ChatMessage message)
	{
		return update(context, message.getContentValues(),
				StringUtils.combineStrings(new String[]
				{ "_id", "=", String.valueOf(message.getId()) }),
				null);
	}

	/**
	 * Counts received messages with the given sequence from the given target; returns the count, 0
	 * when nothing matches.
	 */
	public static int queryReceiveMessage(Context context, String mUserId,
			String mGroupId, String sequence)
	{
		String[] projection = new String[]
		{ "count(_id)" };
		String selection = StringUtils.combineStrings(new String[]
		{ "userid", " =? and ", "type", " = ? and ", "sequence", " = ? and ",
				"targetid", "=?" });
		String[] selectionArgs = new String[]
		{ mUserId, MESSAGE_TYPE.MESSAGE_RECEIVE.ordinal() + "", sequence,
				mGroupId };

		return getSingleData(context, projection, selection, selectionArgs, "",
				0);

	}

	/**
	 * Returns the first column of the first row as a string, or defaultValue when the cursor is
	 * null or empty. An aggregate over no rows still yields one row whose cell is NULL, so the
	 * result is null, not the default.
	 */
	private static String getSingleData(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			String defaultValue)
	{
		String result = defaultValue;
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * isDigitsOnly rejects a minus sign, so a negative aggregate falls back to defaultValue; a
	 * digit string too large for int makes parseInt throw NumberFormatException.
	 */
	private static int getSingleData(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			int defaultValue)
	{
		int result = defaultValue;
		String value = getSingleData(context, projection, selection,
				selectionArgs, sortOrder, null);
		if (value != null && !TextUtils.isEmpty(value)
				&& TextUtils.isDigitsOnly(value))
		{
			result = Integer.parseInt(value);
		}
		return result;

	}

	/**
	 * Same parsing rule as the int overload, but with Long.parseLong, so values up to the long
	 * range are read.
	 */
	private static long getSingleData(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			long defaultValue)
	{
		long result = defaultValue;
		String value = getSingleData(context, projection, selection,
				selectionArgs, sortOrder, null);
		if (value != null && !TextUtils.isEmpty(value)
				&& TextUtils.isDigitsOnly(value))
		{
			result = Long.parseLong(value);
		}
		return result;
	}

	/**
	 * A null context or a negative id skips the delete and returns 0.
	 */
	public static int remove(Context context, long id)
	{
		int result = 0;
		if (context != null && id >= 0)
		{
			String selection = StringUtils.combineStrings(new String[]
			{ "_id", "=?" });
			String[] selectionArgs = new String[]
			{ String.valueOf(id) };
			result = context.getContentResolver().delete(
					WelnoTraProviderInfo.CHATMESSAGE_URI, selection,
					selectionArgs);
		}
		return result;

	}

	/**
	 * Matches by target and user without an owner filter.
	 */
	public static int deleteMessages(Context context, String mUserid,
			String mTargetid)
	{
		String selections = StringUtils.combineStrings(new String[]
		{ "targetid", "=? and ", "userid", "=?" });
		String[] selectionArgs = new String[]
		{ mTargetid, mUserid };
		return delete(context, selections, selectionArgs);

	}

	/**
	 * Null or empty input returns 0 without touching the provider, which also keeps the trailing
	 * comma removal below from running on an empty builder.
	 */
	public static int updateSendFailMessage(Context context, List<Long> ids)
	{
		int result = 0;
		if (ids == null || ids.size() == 0)
		{
			return result;
		}
		// one placeholder per id
		StringBuilder sb = new StringBuilder();
		String[] selectionArgs = new String[ids.size()];
		int i = 0;
		for (Long id : ids)
		{
			sb.append('?').append(',');
			selectionArgs[i++] = String.valueOf(id);
		}
		// Drops the trailing comma; for three ids the selection becomes _id in (?,?,?) with the
		// three ids as args.
		sb.deleteCharAt(sb.length() - 1);
		String selection = StringUtils.combineStrings(new String[]
		{ "_id", " in (", sb.toString(), ")" });
		ContentValues values = new ContentValues();
		values.put("status", MESSAGE_STATUS.STATUS_SEND_FAIL.ordinal());
		return update(context, values, selection, selectionArgs);
	}

	/**
	 * A null type returns an immutable empty list; otherwise every row of that media type is
	 * returned with no limit.
	 */
	public static List<ChatMessage> query(Context context,
			MESSAGE_MEDIA_TYPE type)
	{
		List<ChatMessage> result;
		if (type == null)
		{
			result = Collections.emptyList();
		} else
		{
			String selection = StringUtils.combineStrings(new String[]
			{ "mediatype", " = ?" });
			String[] selectionArgs = new String[]
			{ type.ordinal() + "" };
			result = query(context, ChatmessageColumns.QUERY_COLUMNS,
					selection, selectionArgs, null);
		}
		return result;
	}

	/**
	 * Rewrites only the userid column of matching rows; owner_id and targetid stay as they were.
	 */
	public static int updateChatUser(Context context, String fromUserId,
			String toUserId)
	{
		String selection = StringUtils.combineStrings(new String[]
		{ "userid", "=?" });
		String[] selectionArgs = new String[]
		{ fromUserId };
		ContentValues values = new ContentValues();
		values.put("userid", toUserId);
		return update(context, values, selection, selectionArgs);
	}

	public static String[] queryVips(Context context, String userId)
	{

		long now = System.currentTimeMillis();
		// 2592000000 ms is 30 days (30 × 86400000), so only rows newer than 30 days before now are
		// counted.
		long oneMounthAgo = now - 2592000000L;
		String[] projections =
		{ "targetid" };
		// the parentheses close and reopen the provider's wrapping of the selection to add GROUP BY
		String selections = "userid=? and timestamp>?) GROUP BY (targetid) having 3<=count(targetid";
		String[] selectionArgs =
		{ userId, oneMounthAgo + "" };
		Cursor vip = null;
		int i = 0;
		String[] result = null;
		vip = context.getContentResolver().query(
				WelnoTraProviderInfo.CHATMESSAGE_URI, projections, selections,
				selectionArgs, null);
		// The array is sized from getCount before the loop; moveToNext starts from before the
		// first row, so every grouped row fills one slot.
		result = new String[vip.getCount()];
		while (vip.moveToNext())
		{
			result[i] = vip.getString(0);
			i++;

		}

		vip.close();
		return result;
	}

	/**
	 * Highest sequence among the user's private-chat rows; no match gives 0.
	 */
	public static int querySequence(Context context, String mUserId)
	{
		String[] projection = new String[]
		{ "max(sequence)" };
		String selection = "userid = ? and group_userid=''";
		String[] selectionArgs = new String[]
		{ mUserId };
		return getSingleData(context, projection, selection, selectionArgs,
				null, 0);
	}

	/**
	 * Highest sequence among the user's rows in one group; no match gives 0.
	 */
	public static int querySequence(Context context, String mUserId,
			String groupId)
	{
		String[] projection = new String[]
		{ "max(sequence)" };
		String selection = "userid = ? and group_userid = ?";
		String[] selectionArgs = new String[]
		{ mUserId, groupId };
		return getSingleData(context, projection, selection, selectionArgs,
				null, 0);
	}

	/**
	 * Covers group rows only, because of group_userid<>''; uses the long overload, so no match
	 * gives 0L.
	 */
	public static long queryMaxTimestamp(Context context, String mUserId)
	{
		String[] projection = new String[]
		{ "max(timestamp)" };
		String selection = "userid = ? and group_userid<>''";
		String[] selectionArgs = new String[]
		{ mUserId };
		return getSingleData(context, projection, selection, selectionArgs,
				null, 0L);
	}

	public ChatMessageDao()
	{
	}
}
