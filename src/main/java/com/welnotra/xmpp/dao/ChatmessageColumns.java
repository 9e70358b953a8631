/*
 * Holds the column names of tb_chatmessage, plus a ready projection and sort order for reading
 * that table through the provider's chat URIs.
 */
package com.welnotra.xmpp.dao;

public class ChatmessageColumns {

	public static final String _ID = "_id";
	public final static String USERID = "userid";// 用户id
	public final static String TARGETID = "targetid";// 目标id
	public final static String TYPE = "type";// 0发送1接收
	public final static String MEDIATYPE = "mediatype";// 媒体类型
	public final static String CONTENT = "content";// 内容
	public final static String TIMESTAMP = "timestamp";// 时间戳
	public final static String SEQUENCE = "sequence";
	public final static String STATUS = "status";
	public final static String MEDIA_CACHE = "media_cache";// 资源路径
	public final static String AUDIO_TIME = "audio_time";// 音频时长
	public final static String NAME = "name";// 发送者名字
	public static final String AVATAR = "avatar";//头像
	public static final String CHAT_TYPE = "chat_type";//单聊、群聊
	public static final String GROUP_USERID = "group_userid";//群里接受方userid


	public static final String OWNER_ID = "owner_id";//拥有者id

	/**
	 * Lists sixteen columns; the sendtime and receivetime columns that DaoBase also creates are
	 * not included, so they are not read when this array is the projection.
	 */
	public final static String[] QUERY_COLUMNS = { _ID, USERID, TARGETID, TYPE, MEDIATYPE, CONTENT,
			TIMESTAMP, SEQUENCE, STATUS, MEDIA_CACHE, AUDIO_TIME, NAME, AVATAR, CHAT_TYPE, GROUP_USERID,OWNER_ID};
	/**
	 * Carries a LIMIT clause after the ordering, so when passed as sortOrder, which the provider
	 * forwards unchanged, it returns at most the 20 rows with the highest _id, highest first.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID+" desc limit 0,20";
}
