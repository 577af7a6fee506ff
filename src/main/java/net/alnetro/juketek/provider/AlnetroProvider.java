/*
 * Routes content URIs for the alarm_info, roster_items and device_info tables to the database that
 * DatabaseManager hands out. The static UriMatcher gives each table an odd code for its
 * whole-table URI and the next even code for a row-id URI. For even codes, query, update and
 * delete turn the id into an "_id=" clause and AND it with the caller's selection. insert and
 * bulkInsert accept only whole-table codes. query, insert, delete and update run under one static
 * lock; when no database is available they log the failure and return null or -1 instead of
 * throwing.
 */
package net.alnetro.juketek.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import net.alnetro.juketek.db.DatabaseManager;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 *
 * AlnetroProvider
 * 描述: 操作数据库表的Provider
 */
public class AlnetroProvider extends ContentProvider {
	/**
	 * Nothing is opened here; each call fetches the database from DatabaseManager instead.
	 */
	public boolean onCreate() {
		return true;
	}

	private static UriMatcher uriMatcher = null;

	static {
		// With NO_MATCH, an unknown URI makes match return -1, and the default branch of every
		// switch then throws IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// 用于识别不同的URI，奇数表示返回值为所有数据，偶数表示返回值为单个数据
		uriMatcher.addURI("net.alnetro.juketek", "alarm_info", 1);
		// "#" matches only a numeric segment, so alarm_info/42 gives code 2 and alarm_info/abc
		// matches nothing.
		uriMatcher.addURI("net.alnetro.juketek",
				"alarm_info/#", 2);
		uriMatcher.addURI("net.alnetro.juketek", "roster_items",
				3);
		uriMatcher.addURI("net.alnetro.juketek",
				"roster_items/#", 4);
		uriMatcher.addURI("net.alnetro.juketek", "device_info", 5);
		uriMatcher.addURI("net.alnetro.juketek", "device_info/#",
				6);
	}

	LinkusLogger logger = LinkusLogger
			.getLogger(AlnetroProvider.class.getSimpleName());

	/**
	 * Because the lock is static, every provider instance in the process serialises its database
	 * access through this one object.
	 */
	private static final Object lock = new Object();

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName;
		// -1 marks a whole-table URI; only the even-code branches replace it with the parsed row
		// id.
		long id = -1L;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "alarm_info";
			break;
		case 2:
			tableName = "alarm_info";
			// parseId reads the last path segment, so .../alarm_info/42 gives 42.
			id = ContentUris.parseId(uri);
			break;
		case 3:
			tableName = "roster_items";
			break;
		case 4:
			tableName = "roster_items";
			id = ContentUris.parseId(uri);
			break;
		case 5:
			tableName = "device_info";
			break;
		case 6:
			tableName = "device_info";
			id = ContentUris.parseId(uri);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}

		synchronized (lock) {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
			Cursor cursor = null;
			// With no database the method returns a null cursor, so callers must check the result
			// for null.
			if (db == null)
				logger.e("query failed , db is null...");
			else {
				if (id == -1L) {
					cursor = db.query(tableName, projection, selection,
							selectionArgs, null, null, sortOrder);
				} else {
					// For example, alarm_info/7 with selection "type=?" gives "_id=7 and type=?".
					// The id is written inline, so selectionArgs still line up with the caller's
					// own placeholders.
					String strWhere = "_id=" + id;
					if (selection != null && !selection.equals(""))
						strWhere = strWhere + " and " + selection;
					cursor = db.query(tableName, projection, strWhere,
							selectionArgs, null, null, sortOrder);
				}
			}
			return cursor;
		}
	}

	/**
	 * Whole-table codes map to a vnd.android.cursor.dir type and row codes to a
	 * vnd.android.cursor.item type, each followed by the table name.
	 */
	public String getType(Uri uri) {
		String returnTable;
		switch (uriMatcher.match(uri)) {
		case 1:
			returnTable = "vnd.android.cursor.dir/alarm_info";
			break;
		case 2:
			returnTable = "vnd.android.cursor.item/alarm_info";
			break;
		case 3:
			returnTable = "vnd.android.cursor.dir/roster_items";
			break;
		case 4:
			returnTable = "vnd.android.cursor.item/roster_items";
			break;
		case 5:
			returnTable = "vnd.android.cursor.dir/device_info";
			break;
		case 6:
			returnTable = "vnd.android.cursor.item/device_info";
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}

		return returnTable;
	}

	/**
	 * Row URIs such as alarm_info/5 fall through to default and throw, because a new row gets its
	 * id from the insert.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnData = null;
		String tableName;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "alarm_info";
			break;
		case 3:
			tableName = "roster_items";
			break;
		case 5:
			tableName = "device_info";
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		synchronized (lock) {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
			if (db == null)
				logger.e("insert failed , db is null...");
			else {
				// Passing "_id" as the null-column hack still lets an empty ContentValues produce
				// a valid INSERT.
				long rowId = db.insert(tableName, "_id", values);
				// SQLiteDatabase.insert returns -1 on failure; only a positive id leads to a
				// notification and a row URI, otherwise the method returns null.
				if (rowId > 0) {
					// With a table URI and rowId 12 this builds .../alarm_info/12, and that row
					// URI is what observers are notified with.
					Uri rowUri = ContentUris.withAppendedId(uri, rowId);
					getContext().getContentResolver()
							.notifyChange(rowUri, null);
					return rowUri;
				}
			}
		}
		return returnData;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int i = -1;
		String tableName;
		long id = -1L;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "alarm_info";
			break;
		case 2:
			tableName = "alarm_info";
			id = ContentUris.parseId(uri);
			break;
		case 3:
			tableName = "roster_items";
			break;
		case 4:
			tableName = "roster_items";
			id = ContentUris.parseId(uri);
			break;
		case 5:
			tableName = "device_info";
			break;
		case 6:
			tableName = "device_info";
			id = ContentUris.parseId(uri);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		synchronized (lock) {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
			if (db == null)
				logger.e("delete failed , db is null...");
			else {
				// With no row id and a null selection, SQLiteDatabase.delete removes every row in
				// the table.
				if (id == -1L) {
					i = db.delete(tableName, selection, selectionArgs);
				} else {
					String strWhere = "_id=" + id;
					if (selection != null && !selection.equals(""))
						strWhere = strWhere + " and " + selection;
					i = db.delete(tableName, strWhere, selectionArgs);
				}
				// The notification is sent even when no row matched and i is 0.
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return i;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int i = -1;
		String tableName;
		long id = -1L;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "alarm_info";
			break;
		case 2:
			tableName = "alarm_info";
			id = ContentUris.parseId(uri);
			break;
		case 3:
			tableName = "roster_items";
			break;
		case 4:
			tableName = "roster_items";
			id = ContentUris.parseId(uri);
			break;
		case 5:
			tableName = "device_info";
			break;
		case 6:
			tableName = "device_info";
			id = ContentUris.parseId(uri);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		synchronized (lock) {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
			if (db == null)
				logger.e("update failed , db is null...");
			else {
				// With no row id and a null selection, every row in the table is updated.
				if (id == -1L) {
					i = db.update(tableName, values, selection, selectionArgs);
				} else {
					String strWhere = "_id=" + id;
					if (selection != null && !selection.equals(""))
						strWhere = strWhere + " and " + selection;
					i = db.update(tableName, values, strWhere, selectionArgs);
				}
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return i;
	}

	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = -1;
		String tableName;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "alarm_info";
			break;
		case 3:
			tableName = "roster_items";
			break;
		case 5:
			tableName = "device_info";
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		if (db == null)
			logger.e("bulkInsert failed , db is null...");
		else {
			// All rows go in as one transaction. If any insert returns a non-positive id, the
			// SQLException skips setTransactionSuccessful, so endTransaction rolls back the rows
			// already inserted and the exception reaches the caller.
			db.beginTransaction();
			try {
				int size = values.length;
				for (int i = 0; i < size; i++) {
					long rowId = db.insert(tableName, null, values[i]);
					if (rowId <= 0) {
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}

				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
				// The count is set only after every row succeeded; an empty array commits nothing
				// and returns 0.
				count = values.length;
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

}
