/*
 * Holds one contact and moves it between three forms. It can be filled from a group member's JSON,
 * written as a database row through getContentValues, or passed across Android components as a
 * Parcel. The fields are set through the setters or through those paths, and each path has to list
 * them in the same fixed layout.
 */
package com.welnotra.xmpp.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnotra.service.ServerUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人, one row of tb_user.
 */
public class User implements Parcelable {

	private String user_id;
	private String user_name;
	private String avatar;
	private String owner_id;
	/** 拼音首字母 或 "#" */
	private String sortKey;
	private String linkwedo_id;
	private String position;
	private int department_id;
	private String department_name;
	private String address;
	private String email;
	private String mobile;
	private String telephony;
	private boolean fans;
	private boolean follow;
	private int level;

	public User() {
	}

	/** 群成员 {userId, name, avatar}, the avatar being the file name of the head image */
	public void parseGroup(JSONObject o) throws JSONException {
		// userId is required, and getString throws JSONException when it is missing; name is
		// optional, and optString gives "" when it is absent.
		user_id = o.getString("userId");
		user_name = o.optString("name");
		// An empty or absent avatar stays "", so an empty value never becomes the bare prefix; any
		// other file name is appended to the head image address.
		avatar = o.optString("avatar").length() == 0 ? "" : ServerUrl.HEAD_IMAGE_ADRESS_MIN + o.optString("avatar");
	}

	/**
	 * Builds a row for tb_user; the column names here must match that table, and a field still
	 * null is put as a null value.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("user_name", user_name);
		// The avatar is stored in the column img_path, not in a column named avatar.
		cv.put("img_path", avatar);
		cv.put("position", position);
		cv.put("department_id", department_id);
		cv.put("department_name", department_name);
		cv.put("mobile", mobile);
		cv.put("telephony", telephony);
		cv.put("email", email);
		cv.put("address", address);
		// Booleans are stored as 1 or 0.
		cv.put("fans", fans ? 1 : 0);
		cv.put("follow", follow ? 1 : 0);
		cv.put("level", level);
		cv.put("linkwedo_id", linkwedo_id);
		cv.put("owner_id", owner_id);
		// letter_index is left out of the row when sortKey is null, so an insert gets the column
		// default and an update keeps the old value.
		if (sortKey != null) {
			// A single letter maps to its alphabet position from 0, so "b" becomes 'B' - 'A' = 1;
			// anything else, such as "#" or a longer key, becomes 27.
			cv.put("letter_index", sortKey.length() == 1 && Character.isLetter(sortKey.charAt(0))
					? Character.toUpperCase(sortKey.charAt(0)) - 'A' : 27);
		}
		return cv;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getLinkwedo_id() {
		return linkwedo_id;
	}

	public void setLinkwedo_id(String linkwedo_id) {
		this.linkwedo_id = linkwedo_id;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTelephony(String telephony) {
		this.telephony = telephony;
	}

	public void setFans(boolean fans) {
		this.fans = fans;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 12 strings and then 4 ints, booleans as 1 or 0; createFromParcel reads them back
		// by index, so the two orders must change together.
		dest.writeStringArray(new String[] { user_id, user_name, avatar, owner_id, sortKey, linkwedo_id, position,
				department_name, address, email, mobile, telephony });
		dest.writeIntArray(new int[] { department_id, fans ? 1 : 0, follow ? 1 : 0, level });
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			// Reads the arrays in the same order writeToParcel wrote them; the indexes below are
			// the fixed layout of that write.
			String[] s = in.createStringArray();
			int[] n = in.createIntArray();
			User u = new User();
			u.user_id = s[0];
			u.user_name = s[1];
			u.avatar = s[2];
			u.owner_id = s[3];
			u.sortKey = s[4];
			u.linkwedo_id = s[5];
			u.position = s[6];
			u.department_name = s[7];
			u.address = s[8];
			u.email = s[9];
			u.mobile = s[10];
			u.telephony = s[11];
			u.department_id = n[0];
			u.fans = n[1] == 1;
			u.follow = n[2] == 1;
			u.level = n[3];
			return u;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
