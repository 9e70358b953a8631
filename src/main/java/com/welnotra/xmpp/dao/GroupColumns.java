/*
 * Names the columns of the tb_chatgroup table created by DaoBase, for building projections,
 * selections and ContentValues sent through the provider's group URIs.
 */
package com.welnotra.xmpp.dao;

public class GroupColumns {

    public final static String _ID = "_id";
    public final static String GROUP_ID = "groupid"; // 群id
    public static final String HEADMAN_ID = "headman_id";//群主id
    public static final String OWNER_ID = "owner_id";//拥有者id
    public final static String GROUP_NAME = "groupname"; // 群名
    public final static String CREATE_TIME = "createtime"; //创建时间
    public final static String COUNT = "count"; // 群人数
    public final static String MEMBER = "member"; // 成员
    public final static String AVATAR = "avatar"; //头像
}
