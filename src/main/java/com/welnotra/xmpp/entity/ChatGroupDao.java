/*
 * Stores and reads chat groups through the app's content provider at one group URI, with each row
 * matched by an owner id and a group id. All reads go through one private query helper that turns
 * cursor rows into ChatGroup objects. The lookup by id, insert-if-absent and insert-or-update
 * methods build on that helper, while the writes call the ContentResolver directly. Some methods
 * use the application-wide resolver and others the one from a passed Context.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;

import java.util.ArrayList;

public class ChatGroupDao {

	/**
	 * Returns null when the provider gives no cursor, and otherwise a list that may be empty.
	 */
	private static ArrayList<ChatGroup> getChatGroups(String where, String[] args, String orderby) {
		ArrayList<ChatGroup> group = null;
		ContentResolver cr = WelnoTraApplication.application.getContentResolver();
		Cursor g = cr.query(WelnoTraProviderInfo.GROUP_URI,
				new String[] { "avatar", "createtime", "groupid", "groupname",
						"headman_id", "member", "count","owner_id" }, where, args, orderby);
		if (g != null) {
			group = new ArrayList<ChatGroup>();
			while (g.moveToNext()) {
				ChatGroup cg = new ChatGroup();
				cg.setGroup_id(g.getString(g.getColumnIndex("groupid")));
				cg.setGroup_name(g.getString(g.getColumnIndex("groupname")));
				cg.setAvatar(g.getString(g.getColumnIndex("avatar")));
				cg.setCreateTime(g.getString(g.getColumnIndex("createtime")));
				cg.setMember(g.getString(g.getColumnIndex("member")));
				cg.setCount(g.getInt(g.getColumnIndex("count")));
				cg.setOwnerid(g.getString(g.getColumnIndex("owner_id")));
				group.add(cg);
			}
			g.close();
		}
		return group;
	}
	
	public static ArrayList<ChatGroup> getAllChatGroup(String OwnerId) {
		return getChatGroups("owner_id=?", new String[] { OwnerId }, null);
	}
	
	/**
	 * Returns the first matching row, and null when there is no list or no match.
	 */
	public static ChatGroup getChatGroupById(String OwnerId,String targetId){
		ArrayList<ChatGroup> temp = getChatGroups("groupid=? and owner_id=?", new String[] { targetId,OwnerId }, null);
		if (temp!=null && temp.size()>0) {
			return temp.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Does nothing when a row with this owner and group id already exists, so the stored data is
	 * kept as is.
	 */
	public static void checkAndInsertChatGroup(Context c, String OwnerId, ChatGroup t) {
		ChatGroup chatGroup = getChatGroupById(OwnerId, t.getGroup_id());
		if (null == chatGroup) {
			insertChatGroup(c, t);
		}
	}
	
	/**
	 * The lookup and the write are separate provider calls, so checking and inserting happen in
	 * two steps.
	 */
	public static void InsertOrUpdataChatGroup(Context c, String OwnerId, ChatGroup t) {
		ChatGroup chatGroup = getChatGroupById(OwnerId, t.getGroup_id());
		if (null == chatGroup) {
			insertChatGroup(c, t);
		}else{
			// Writes all of t's content values to the row that matches t's group id and OwnerId.
			update(c, t,t.getGroup_id(),OwnerId);
		}
	}
	
	public static void insertChatGroup(Context c, ChatGroup t) {
		ContentResolver cr = c.getContentResolver();
		cr.insert(WelnoTraProviderInfo.GROUP_URI, t.getContentvValues());
	}

	/**
	 * Changes only the name column, and updates nothing when no row matches.
	 */
	public static void updateChatGroupName(String groupId,String newName , String ownerId) {
		ContentResolver cr = WelnoTraApplication.application.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("groupname", newName);
		cr.update(WelnoTraProviderInfo.GROUP_URI, values, "groupid=? and owner_id=?", new String[] { groupId,ownerId });
	}
	
	
	public static void update(Context c, ChatGroup t,String groupId,String ownerid) {
		ContentResolver cr = c.getContentResolver();
		cr.update(WelnoTraProviderInfo.GROUP_URI, t.getContentvValues(), "groupid=? and owner_id=?", new String[] { groupId,ownerid });
	}

	/**
	 * Removes only this owner's row, so the same group stored under another owner remains.
	 */
	public static void deleteGroupById(Context c, String groupId,String OwnerId) {
		ContentResolver cr = c.getContentResolver();
		cr.delete(WelnoTraProviderInfo.GROUP_URI, "groupid=? and owner_id=?", new String[] { groupId, OwnerId});
	}
	
}
