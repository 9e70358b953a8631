/*
 * Opens the app's SQLite database through one shared helper and creates the chat message, user,
 * chat group and chat session tables when the file is first made. The provider gets it through
 * getInstance and asks it for readable or writable handles. SQLiteOpenHelper calls onCreate only
 * when the database has no stored version yet, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.welnotra.xmpp.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DaoBase extends SQLiteOpenHelper {
	/**
	 * Not final, and read only in the constructor, so a new value takes effect only if set before
	 * the first getInstance call builds the singleton.
	 */
	public static String DATABASE_NAME = "welnotra.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate
	 * does not run again for them.
	 */
	public static final int DATABASE_VERSION = 100;
	private static DaoBase sSingleton;
	public SQLiteDatabase mDatabase = null;
	public SharedPreferences sharedPreferences;
	public String userId;

	public DaoBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the Context from the first
	 * call is the one kept, and later Context arguments are ignored.
	 */
	public static synchronized DaoBase getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new DaoBase(context);
		}
		return sSingleton;
	}

	/**
	 * Runs once, when the database file is first created; every statement uses IF NOT EXISTS, so
	 * it also tolerates tables that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//类型 0发送 1接收
		String chatmessage_sql = "create table IF NOT EXISTS tb_chatmessage(_id INTEGER PRIMARY KEY,"
							   + "userid TEXT," 
							   + "targetid TEXT,"
							   + "type INTEGER," 
							   + "mediatype INTEGER," 
							   + "content TEXT,"
							   + "timestamp INTEGER," 
							   + "sendtime INTEGER," 
							   + "receivetime INTEGER,"
							   + "sequence INTEGER," 
							   + "status INTEGER," 
							   + "media_cache TEXT,"
							   + "audio_time INTEGER," 
							   + "name TEXT," 
							   + "chat_type int not null DEFAULT 0," 
							   + "group_userid TEXT," 
							   + "owner_id CHAR(32) DEFAULT ('')," 
							   + "avatar TEXT);";

		// user_id is unique, so the provider's bulkInsert with CONFLICT_REPLACE replaces an
		// existing row with the same user_id instead of failing.
		String user_sql = "create table IF NOT EXISTS tb_user(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id char(32) unique DEFAULT ('0'), "
						+ "user_name char(64) DEFAULT (''),"
						+ "gender INTEGER DEFAULT 1,"
						+ "img_path TEXT DEFAULT (''),"
						+ "position char(32) DEFAULT (''),"
						+ "department_id INTEGER DEFAULT (''),"
						+ "department_name TEXT DEFAULT (''),"
						+ "company char(255) DEFAULT (''), "
						+ "address char(255) DEFAULT (''), "
						+ "mobile char(32) DEFAULT (''),"
						+ "telephony char(32) DEFAULT (''),"
						+ "email char(64) DEFAULT (''),"
						+ "group_id char(32) DEFAULT (''),"
						+ "level INTEGER,"
						+ "owner_id CHAR(32) DEFAULT (''),"
					    + "fans INTEGER DEFAULT 0," //是否是粉丝 1是 0否
					    + "follow INTEGER DEFAULT 0," //是否是关注 1是 0否
					    + "followcount INTEGER DEFAULT 0," //关注数量
					    + "letter_index INTEGER DEFAULT 27," //字母索引
					    + "linkwedo_id CHAR(32) DEFAULT ('')," //linkwedo用户id
					    + "fanscount INTEGER DEFAULT 0);"; //粉丝数量
		
		// groupname is NOT NULL with no default, so inserts into tb_chatgroup must supply it or
		// SQLite rejects the row.
		String group_sql = "create table IF NOT EXISTS tb_chatgroup(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "groupid char(32) DEFAULT ('0'),"
						+ "headman_id char(32) DEFAULT('0'),"
						+ "owner_id char(32) DEFAULT('0'),"
						+ "groupname char(32) NOT NULL,"
						+ "createtime integer,"
						+ "count integer,"
						+ "member TEXT,"
						+ "avatar TEXT);";
		// lastupdate and createtime are stored as text, so ordering by them compares strings
		// rather than numbers.
		String chatsession_sql = "create table IF NOT EXISTS tb_chatsession(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "targetid CHAR(32)," 
				+ "userid CHAR(32)," 
				+ "owner_id CHAR(32) DEFAULT ('')," 
				+ "type INTEGER," 
				+ "avatar TEXT," 
				+ "name CHAR(64)," 
				+ "num INTEGER DEFAULT 0," 
				+ "last_message TEXT," 
				+ "lastupdate CHAR(32) DEFAULT ('')," 
				+ "createtime CHAR(32) DEFAULT ('')" + ");";
		// Each table gets its own try so an SQLException from one statement does not stop the
		// others; no table references another, so the order of the four statements does not
		// matter.
		try {
			db.execSQL(chatmessage_sql);
		} catch (SQLException e) {
		}
		try {
			db.execSQL(group_sql);
		} catch (SQLException e) {
		}
		try {
			db.execSQL(user_sql);
		} catch (SQLException e) {
		}

		try {
			db.execSQL(chatsession_sql);
		} catch (SQLException e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
