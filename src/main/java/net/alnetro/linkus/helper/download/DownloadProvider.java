/*
 * Keeps downloads in a SQLite file with two tables, the download rows and their request headers
 * linked by download id, and serves both through content URIs. The matcher gives my_downloads and
 * all_downloads the same codes, so both prefixes reach the same rows. Query, update and delete on
 * the downloads table build their where clause through Selection, which narrows it to the id of a
 * /# URI. Every change that touches a row notifies observers of the URI used, and query cursors
 * watch that URI.
 */
package net.alnetro.linkus.helper.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The download rows behind DownloadContract (authority net.alnetro.juketek.downloads):
 * my_downloads[/#], all_downloads[/#] and all_downloads/#/headers. An insert turns each
 * http_header_N value "Name: value" into a row of the headers table.
 */
public class DownloadProvider extends ContentProvider {

	private static final String DOWNLOADS = "downloads";
	private static final String HEADERS = "request_headers";

	private static final int DOWNLOADS_ALL = 1;
	private static final int DOWNLOAD_ID = 2;
	private static final int DOWNLOAD_HEADERS = 3;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String authority = DownloadContract.MY_DOWNLOADS_URI.getAuthority();
		matcher.addURI(authority, "my_downloads", DOWNLOADS_ALL);
		matcher.addURI(authority, "my_downloads/#", DOWNLOAD_ID);
		matcher.addURI(authority, "all_downloads", DOWNLOADS_ALL);
		matcher.addURI(authority, "all_downloads/#", DOWNLOAD_ID);
		matcher.addURI(authority, "my_downloads/#/headers", DOWNLOAD_HEADERS);
		matcher.addURI(authority, "all_downloads/#/headers", DOWNLOAD_HEADERS);
	}

	/**
	 * Set in onCreate; every operation opens its database through it.
	 */
	private SQLiteOpenHelper helper;

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// onCreate runs only when downloads.db does not exist yet; with version 1 and an empty
			// onUpgrade, an existing file keeps the tables it was made with.
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A row left without these values starts with status 190, numfailed 0 and total_bytes
			// -1, which stands for unknown size.
			db.execSQL("CREATE TABLE " + DOWNLOADS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "title TEXT, uri TEXT, no_integrity BOOLEAN, hint TEXT, _data TEXT, mimetype TEXT,"
					+ "destination INTEGER, visibility INTEGER, control INTEGER,"
					+ "status INTEGER DEFAULT 190, numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0,"
					+ "lastmod BIGINT, notificationpackage TEXT, notificationclass TEXT,"
					+ "notificationextras TEXT, cookiedata TEXT, useragent TEXT, referer TEXT,"
					+ "total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT,"
					+ "allow_roaming INTEGER NOT NULL DEFAULT 0, is_public_api INTEGER NOT NULL DEFAULT 0,"
					+ "allowed_network_types INTEGER NOT NULL DEFAULT 0, description TEXT,"
					+ "bypass_recommended_size_limit INTEGER NOT NULL DEFAULT 0, openView INTEGER DEFAULT 0,"
					+ "md5 TEXT, is_visible_in_downloads_ui INTEGER DEFAULT 1)");
			// One row per header, linked to downloads._id through download_id; delete removes
			// these rows together with their download.
			db.execSQL("CREATE TABLE " + HEADERS + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "download_id INTEGER NOT NULL, header TEXT NOT NULL, value TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the collection URIs accept an insert; a /# or headers URI throws.
		if (matcher.match(uri) != DOWNLOADS_ALL) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The copy is what gets stored: each http_header_ key is collected from values and dropped
		// from the copy.
		ContentValues row = new ContentValues(values);
		List<String> headers = new ArrayList<String>();
		for (String key : values.keySet()) {
			if (key.startsWith("http_header_")) {
				headers.add(values.getAsString(key));
				row.remove(key);
			}
		}
		// lastmod defaults to the current time in milliseconds.
		if (!row.containsKey("lastmod")) {
			row.put("lastmod", System.currentTimeMillis());
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// db.insert returns -1 on failure; then no header row is written and null is returned.
		long id = db.insert(DOWNLOADS, null, row);
		if (id == -1) {
			return null;
		}
		for (String header : headers) {
			// The value is split at its first colon and both sides are trimmed, so "Accept:
			// text/html" gives header Accept and value text/html. Each value needs a colon,
			// because indexOf gives -1 without one and substring then throws.
			int colon = header.indexOf(':');
			ContentValues headerRow = new ContentValues();
			headerRow.put("download_id", id);
			headerRow.put("header", header.substring(0, colon).trim());
			headerRow.put("value", header.substring(colon + 1).trim());
			db.insert(HEADERS, null, headerRow);
		}
		notifyChange(uri);
		// The returned URI always uses the my_downloads prefix, whichever prefix was inserted
		// into.
		return ContentUris.withAppendedId(DownloadContract.MY_DOWNLOADS_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int match = matcher.match(uri);
		// Path segment 1 is the download id in both headers URIs; the caller's projection,
		// selection and sort order are not used here.
		if (match == DOWNLOAD_HEADERS) {
			return db.query(HEADERS, new String[] {"header", "value"}, "download_id=?",
					new String[] {uri.getPathSegments().get(1)}, null, null, null);
		}
		// Selection throws IllegalArgumentException for a URI that matches nothing.
		Selection where = new Selection(uri, match, selection, selectionArgs);
		Cursor cursor = db.query(DOWNLOADS, projection, where.clause, where.args, null, null, sortOrder);
		// The cursor watches the queried URI, so a later notifyChange on it reaches the cursor's
		// observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, matcher.match(uri), selection, selectionArgs);
		int count = helper.getWritableDatabase().update(DOWNLOADS, values, where.clause, where.args);
		// Observers are told only when at least one row changed.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, matcher.match(uri), selection, selectionArgs);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The headers go first, while the sub-select can still find the downloads about to be
		// deleted. It uses the same clause and args as the delete that follows.
		db.delete(HEADERS, "download_id IN (SELECT _id FROM " + DOWNLOADS
				+ (where.clause == null ? "" : " WHERE " + where.clause) + ")", where.args);
		int count = db.delete(DOWNLOADS, where.clause, where.args);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private void notifyChange(Uri uri) {
		// A null observer means no observer is left out.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * The caller's selection, narrowed to the id of a /# URI.
	 */
	private static final class Selection {
		String clause;
		String[] args;

		Selection(Uri uri, int match, String selection, String[] selectionArgs) {
			// Only the collection and /# URIs reach the downloads table; a headers URI or an
			// unmatched one throws here.
			if (match != DOWNLOADS_ALL && match != DOWNLOAD_ID) {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// An empty selection counts as no selection.
			clause = TextUtils.isEmpty(selection) ? null : selection;
			args = selectionArgs;
			if (match == DOWNLOAD_ID) {
				String idClause = "_id=?";
				// The caller's clause is put in brackets so that an OR in it cannot escape the id
				// test. For example, "status=? OR status=?" on id 5 becomes "(status=? OR
				// status=?) AND _id=?" with args a, b, 5.
				clause = clause == null ? idClause : "(" + clause + ") AND " + idClause;
				List<String> list = new ArrayList<String>();
				if (selectionArgs != null) {
					list.addAll(Arrays.asList(selectionArgs));
				}
				// The id goes last, matching the ? of _id=? at the end of the clause.
				list.add(uri.getLastPathSegment());
				args = list.toArray(new String[list.size()]);
			}
		}
	}
}
