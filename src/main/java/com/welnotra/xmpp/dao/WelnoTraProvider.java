/*
 * Exposes the SQLite tables held by DaoBase as a ContentProvider. Each operation resolves the URI
 * to a table name through the shared UriMatcher, gets a handle from the helper set in onCreate,
 * runs the SQL with the caller's selection, and notifies the resolver on that same URI. Queries
 * register the URI on the returned cursor, so cursors and observers refresh after writes through
 * it. Unknown URIs raise IllegalArgumentException.
 */
package com.welnotra.xmpp.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Maps URIs under com.welnotra.ui to the four tables. The single-row and multi-row forms reach the
 * same table, and the id in the path is never added to the selection.
 */
public class WelnoTraProvider  extends ContentProvider{
	
	/**
	 * Set from DaoBase.getInstance in onCreate; every operation below dereferences it.
	 */
	private DaoBase helper;
	private static final int CODE_MULTI_CHAT = 1;
	private static final int CODE_SINGLE_CHAT = 2;
	
	private static final int CODE_MULTI_USER = 3;
	private static final int CODE_SINGLE_USER = 4;
	
	private static final int CODE_MULTI_GROUP = 5;
	private static final int CODE_SINGLE_GROUP = 6;

	/**
	 * The codes only need to be distinct; getTableFromUriMatch maps each one to its table.
	 */
	private static final int CODE_SINGLE_CHATSESSION = 17;
	private static final int CODE_MULTI_CHATSESSION = 18;


	/**
	 * Filled once in the static block; '#' matches a numeric path segment, so chat/5 gives
	 * CODE_SINGLE_CHAT while chat/abc matches nothing.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.welnotra.ui", "chat/#", CODE_SINGLE_CHAT);
		matcher.addURI("com.welnotra.ui", "chat", CODE_MULTI_CHAT);
		matcher.addURI("com.welnotra.ui", "user/#", CODE_SINGLE_USER);
		matcher.addURI("com.welnotra.ui", "user", CODE_MULTI_USER);
		matcher.addURI("com.welnotra.ui", "group/#", CODE_SINGLE_GROUP);
		matcher.addURI("com.welnotra.ui", "group", CODE_MULTI_GROUP);
		
		
		matcher.addURI("com.welnotra.ui", "chatsession/#", CODE_SINGLE_CHATSESSION);
		matcher.addURI("com.welnotra.ui", "chatsession", CODE_MULTI_CHATSESSION);
		
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection makes SQLiteDatabase.delete remove every row of the table; notifyChange
		// fires even when count is 0.
		String table = getTableFromUriMatch(uri);
		SQLiteDatabase db = this.helper.getWritableDatabase();

		int count = db.delete(table, selection, selectionArgs);
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table = getTableFromUriMatch(uri);
		ContentValues values;
		// Copies the caller's values into a new object; a null argument becomes an empty
		// ContentValues.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = this.helper.getWritableDatabase();
		long rowId = db.insert(table, null, values);
		// insert returns -1 on failure, so only a positive row id counts as success; for example,
		// row 42 inserted through chat yields chat/42, while the notification goes to the request
		// URI itself.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			this.getContext().getContentResolver().notifyChange(uri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Takes the process-wide helper, so the provider and any other getInstance caller share
		// one SQLiteOpenHelper.
		this.helper = DaoBase.getInstance(this.getContext());
		return this.helper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String table = getTableFromUriMatch(uri);
		qb.setTables(table);
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// No grouping or having is applied, and sortOrder passes through unchanged, so a value
		// like ChatmessageColumns.DEFAULT_SORT_ORDER can carry a LIMIT.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// the cursor hears the notifyChange of later writes to this uri
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = getTableFromUriMatch(uri);
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// Changes only the columns present in values on rows matched by the caller's selection,
		// and returns the number of rows changed.
		int count = db.update(table, values, selection, selectionArgs);
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * The single-row and multi-row codes of a resource return the same table name; any other
	 * match, including NO_MATCH, falls through to the throw.
	 */
	private String getTableFromUriMatch(Uri uri) throws IllegalArgumentException {
		switch (matcher.match(uri)) {
		case CODE_MULTI_CHAT:
			return "tb_chatmessage";
		case CODE_SINGLE_CHAT:
			return "tb_chatmessage";
		case CODE_SINGLE_USER:
			return "tb_user";
		case CODE_MULTI_USER:
			return "tb_user";

		case CODE_SINGLE_GROUP:
			return "tb_chatgroup";
		case CODE_MULTI_GROUP:
			return "tb_chatgroup";

		case CODE_SINGLE_CHATSESSION:
			return "tb_chatsession";
		case CODE_MULTI_CHATSESSION:
			return "tb_chatsession";
		default:
			break;
		}
		throw new IllegalArgumentException("uri" + uri);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// All rows run inside one transaction, so their writes commit together when endTransaction
		// runs after setTransactionSuccessful.
		int effectRows = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = getTableFromUriMatch(uri);
		db.beginTransaction();

		try {
			int numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				ContentValues value = values[i];

				// A row with a non-negative _id updates that row and is not counted; any other row
				// is inserted with CONFLICT_REPLACE. For example, [{_id=3}, {user_id=a}] gives one
				// update and one insert and returns 1.
				Integer id = value.getAsInteger(BaseColumns._ID);
				if (id != null && id > -1) {
					db.update(table, value, BaseColumns._ID + "=" + id, null);
				} else {
					try {
						db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
						effectRows++;
					} catch (Exception e) {
						continue; //有肯能是唯一索引异常.
					}
				}
			}
			// Reached whatever happened to each insert, since insert failures are caught in the
			// loop; an exception from update skips this line, and endTransaction then rolls back
			// every row.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Observers hear nothing when no row was inserted, even if updates changed rows.
		if (effectRows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return effectRows;
	}
}
