/*
 * Static helpers that read and write user rows through the content provider at USER_URI. Every
 * read goes through getUsersBase, which sorts by letter_index and maps cursor columns onto User.
 * Some lookups filter by owner_id and others do not. checkAndUpdate updates an existing row or
 * inserts a new one, insertBulk writes a whole collection in one call, and the count methods load
 * the matching rows and return how many there are.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 用户信息操作数据库表
 */
public class UserDao {

	/**
	 * There is no filter, so this returns rows for every owner, sorted alphabetically by
	 * letter_index.
	 */
	public static ArrayList<User> getUserInfoSortByLetter() {
		return getUsersBase(null, null);
	}

	public static ArrayList<User> getAllUserInfoFromDB(String ownerid) {
		return getUsersBase("owner_id=?",
				new String[] { ownerid });
	}

	/**
	 * The second argument is the owner id again, which drops the owner's own user row from the
	 * list.
	 */
	public static ArrayList<User> getUserInfoNoMeFromDB(String ownerid) {
		return getUsersBase("owner_id=? and user_id!=?", new String[] { ownerid,
				ownerid });
	}

	public static User getUserInfoById(String ownerid, String targetId) {
		User user = null;
		// A null targetId returns null without running any query.
		if (targetId != null) {
			String where = "user_id=? AND owner_id=?";
			String[] args = { targetId, ownerid };
			ArrayList<User> temp = getUsersBase(where, args);
			if (temp != null && temp.size() > 0) {
				user = temp.get(0);
			}
		}
		return user;
	}

	/**
	 * 通过姓名获取用户信息
	 * 
	 * @param name
	 * @return
	 */
	public static User getUserInfoByName(String name) {
		// No owner filter is applied, so the match can be another owner's row; with duplicates,
		// the one with the lowest letter_index wins.
		String where = "user_name=?";
		String[] args = { name };
		ArrayList<User> temp = getUsersBase(where, args);
		if (temp != null && temp.size() > 0) {
			return temp.get(0);
		}
		return null;
	}

	/**
	 * 获取部门成员列表
	 * 
	 * @param departmentId
	 * @return
	 */
	public static ArrayList<User> getDepartmentUserFromDB(String departmentId) {
		String where = "department_id=?";
		String[] args = { departmentId };
		return getUsersBase(where, args);
	}

	public static ArrayList<User> getDepartmentAttentionUser(
			String departmentId, String myId) {
		// Flags are compared with the string "1", matching the way getUsersBase treats only 1 as
		// true.
		String where = "department_id=? and follow=? and user_id!=?";
		String[] args = { departmentId, "1", myId };
		return getUsersBase(where, args);
	}

	public static ArrayList<User> getDepartmentFansUser(String departmentId,
			String myId) {
		String where = "department_id=? and fans=? and user_id!=?";
		String[] args = { departmentId, "1", myId };
		return getUsersBase(where, args);
	}

	/**
	 * Returns null if the provider gives no cursor, otherwise a list that may be empty. group_id
	 * is in the projection but is not copied onto User.
	 */
	private static ArrayList<User> getUsersBase(String where, String[] args) {
		ArrayList<User> userInfo = null;
		ContentResolver cr = WelnoTraApplication.application.getContentResolver();
		String order = "letter_index asc";
		Cursor userCursor = cr.query(
				WelnoTraProviderInfo.USER_URI,
				new String[] { "user_id",
						"user_name", "img_path",
						"position", "department_id",
						"department_name", "mobile",
						"telephony", "email",
						"address", "group_id",
						"fans", "follow",
						"level", "linkwedo_id" },
				where, args, order);
		if (userCursor != null) {
			userInfo = new ArrayList<User>();
			while (userCursor.moveToNext()) {
				User u = new User();
				u.setUser_id(userCursor.getString(userCursor
						.getColumnIndex("user_id")));
				u.setUser_name(userCursor.getString(userCursor
						.getColumnIndex("user_name")));
				u.setPosition(userCursor.getString(userCursor
						.getColumnIndex("position")));
				u.setDepartment_id(userCursor.getInt(userCursor
						.getColumnIndex("department_id")));
				u.setDepartment_name(userCursor.getString(userCursor
						.getColumnIndex("department_name")));
				u.setAddress(userCursor.getString(userCursor
						.getColumnIndex("address")));
				u.setEmail(userCursor.getString(userCursor
						.getColumnIndex("email")));
				u.setAvatar(userCursor.getString(userCursor
						.getColumnIndex("img_path")));
				u.setMobile(userCursor.getString(userCursor
						.getColumnIndex("mobile")));
				u.setTelephony(userCursor.getString(userCursor
						.getColumnIndex("telephony")));
				u.setLinkwedo_id(userCursor.getString(userCursor
						.getColumnIndex("linkwedo_id")));

				// Only the value 1 means true. Zero, NULL (which getInt reads as 0) and any other
				// number all map to false.
				int i = userCursor.getInt(userCursor
						.getColumnIndex("fans"));
				if (i == 1) {
					u.setFans(true);
				} else {
					u.setFans(false);
				}
				int j = userCursor.getInt(userCursor
						.getColumnIndex("follow"));
				if (j == 1) {
					u.setFollow(true);
				} else {
					u.setFollow(false);
				}
				u.setLevel(userCursor.getInt(userCursor
						.getColumnIndex("level")));
				userInfo.add(u);
			}
			userCursor.close();
		}
		return userInfo;
	}

	/**
	 * 写入时存在就修改 不存在就新建
	 */
	public static void checkAndUpdate(String ownerid, User u) {
		if (u == null)
			return;
		// Existence is checked with the owner filter, but updateUser matches on user_id alone. An
		// update therefore reaches that user's row under every owner.
		User old = getUserInfoById(ownerid, u.getUser_id());
		if (old != null) {
			updateUser(u);
		} else {
			insertUser(u);
		}
	}

	public static void updateUser(User u) {
		if (u != null) {
			ContentResolver cr = WelnoTraApplication.application.getContentResolver();
			cr.update(WelnoTraProviderInfo.USER_URI, u.getContentValues(),
					"user_id=?", new String[] { u.getUser_id() });
		}
	}

	/**
	 * Unlike updateUser, there is no null check here, so u must be non-null.
	 */
	public static void insertUser(User u) {
		ContentResolver cr = WelnoTraApplication.application.getContentResolver();
		cr.insert(WelnoTraProviderInfo.USER_URI, u.getContentValues());
	}

	/**
	 * 同步服务器的信息到数据库
	 * 
	 * @param users
	 * @param context
	 */
	public static int insertBulk(Context context,String userId, Collection<User> users) {
		// A null or empty collection returns 0 without calling the provider.
		if (users == null || users.isEmpty()) {
			return 0;
		}
		ContentValues[] v = new ContentValues[users.size()];
		int i = 0;
		// Fills the array in the collection's iteration order. The array was sized from
		// users.size(), so the collection must not change size while this runs.
		for (User user : users) {
			v[i++] = user.getContentValues();
		}
		// Returns the row count that the provider's bulkInsert reports.
		return context.getContentResolver().bulkInsert(
				WelnoTraProviderInfo.USER_URI, v);
	}

	public static int getFollowCount(String myId) {
		// Counts across all owners, because there is no owner_id filter, and excludes the caller's
		// own row. Every matching row is loaded just to get its size.
		String where = "follow=? and user_id!=?";
		String[] args = { "1", myId };
		ArrayList<User> users = getUsersBase(where, args);
		return users != null ? users.size() : 0;
	}

	public static int getFansCount(String myId) {
		String where = "fans=? and user_id!=?";
		String[] args = { "1", myId };
		ArrayList<User> users = getUsersBase(where, args);
		return users != null ? users.size() : 0;
	}
}
