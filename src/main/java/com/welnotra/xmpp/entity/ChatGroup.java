/*
 * Holds one group chat's fields, set one by one, and turns them into ContentValues under the
 * table's column names.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentValues;

/**
 * 群聊, one row of tb_chatgroup.
 */
public class ChatGroup {

	private String group_id;
	private String group_name;
	private String ownerid;
	private String avatar;
	private String createTime;
	private String member;
	private int count;

	public ContentValues getContentvValues() {
		ContentValues cv = new ContentValues();
		cv.put("groupid", group_id);
		// A missing name is stored as "" instead of null; the other strings go in as they are,
		// null included.
		cv.put("groupname", group_name == null ? "" : group_name);
		cv.put("owner_id", ownerid);
		cv.put("avatar", avatar);
		cv.put("createtime", createTime);
		// count is a primitive, so an unset count is stored as 0.
		cv.put("count", count);
		cv.put("member", member);
		return cv;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
