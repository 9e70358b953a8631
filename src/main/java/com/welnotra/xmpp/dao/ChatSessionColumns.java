/*
 * Names the columns of the tb_chatsession table that DaoBase creates, so callers of the provider's
 * chatsession URIs can build projections, selections and ContentValues from constants instead of
 * literal strings.
 */
package com.welnotra.xmpp.dao;

public class ChatSessionColumns {

    public final static String _ID = "_id";
    public final static String TARGET_ID = "targetid";
    public final static String USER_ID = "userid";
    public final static String OWNER_ID = "owner_id";
    public final static String TYPE = "type"; //单聊 群聊
    public final static String AVATAR = "avatar"; //头像
    public final static String NAME = "name"; // 名字
    public final static String NUM = "num"; //消息数
    public final static String LAST_MESSAGE = "last_message";
    public final static String LAST_UPDATE = "lastupdate"; //更新时间
    public final static String CREATE_TIME = "createtime"; //创建时间
}
