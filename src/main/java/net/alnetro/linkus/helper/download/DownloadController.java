/*
 * Keeps an in-memory DownloadInfo for each download id and applies pause, resume, restart and
 * remove to both the download provider rows and that cache. init loads the existing rows, starting
 * their threads, and registers a receiver for notification clicks. The public methods read rows
 * through DownloadQuery, which builds the selection SQL, and usually through DownloadCursor, which
 * turns raw provider codes into status categories and reasons. Every change is reported through
 * systemFacade's notify methods. FileCleanupThread deletes the local file of a removed download.
 */
package net.alnetro.linkus.helper.download;

import static android.app.DownloadManager.ERROR_CANNOT_RESUME;
import static android.app.DownloadManager.ERROR_DEVICE_NOT_FOUND;
import static android.app.DownloadManager.ERROR_FILE_ALREADY_EXISTS;
import static android.app.DownloadManager.ERROR_FILE_ERROR;
import static android.app.DownloadManager.ERROR_HTTP_DATA_ERROR;
import static android.app.DownloadManager.ERROR_INSUFFICIENT_SPACE;
import static android.app.DownloadManager.ERROR_TOO_MANY_REDIRECTS;
import static android.app.DownloadManager.ERROR_UNHANDLED_HTTP_CODE;
import static android.app.DownloadManager.ERROR_UNKNOWN;
import static android.app.DownloadManager.PAUSED_QUEUED_FOR_WIFI;
import static android.app.DownloadManager.PAUSED_UNKNOWN;
import static android.app.DownloadManager.PAUSED_WAITING_FOR_NETWORK;
import static android.app.DownloadManager.PAUSED_WAITING_TO_RETRY;
import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static android.app.DownloadManager.Request.VISIBILITY_HIDDEN;
import static android.app.DownloadManager.Request.VISIBILITY_VISIBLE;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton front end over the download provider. It keeps one in-memory DownloadInfo per id and
 * mirrors each state change both to the provider rows and to that cache. init must run before any
 * other instance method, because the resolver, systemFacade and listener list are only set there.
 */
public class DownloadController {
	
	/**
	 * Created lazily by getInstance; every caller shares this one controller and its cache.
	 */
	private static DownloadController instance;
	
	private Context context;
	private DownloadReceiver receiver;
	private DownloadManager systemFacade;
	private ContentResolver resolver;
	private List<DownloadObserver> observers;  
	
	/**
	 * Same as DownloadContract.MY_DOWNLOADS_URI; queryDownloads, remove, pause, resume and restart
	 * read or write rows through it.
	 */
	private Uri contentUri = DownloadContract.MY_DOWNLOADS_URI;
	
	/**
	 * Cache keyed by download id. init, getDownload, enqueue and restart add entries, and remove
	 * drops them, so cached objects are the ones whose status and progress fields get changed and
	 * passed to systemFacade.
	 */
	private Map<Long, DownloadInfo> downloads = new HashMap<Long, DownloadInfo>();
	
	protected DownloadController() { }
	
	/**
	 * The outer null check skips the lock once the instance exists, and the inner check inside the
	 * class lock stops two threads that both saw null from each creating one.
	 */
	public static DownloadController getInstance() {
		if(null == instance) {
			synchronized (DownloadController.class) {
				if(null == instance) {
					instance = new DownloadController();
				}
			}
		}
		return instance;
	}
	
	/**
     * Columns exposed by {@link DownloadCursor}.
     */
    private static final String[] publicColumns = new String[] {
        "_id",
        "title",
        "description",
        "uri",
        "media_type",
        "total_size",
        "local_uri",
        "status",
        "reason",
        "bytes_so_far",
        "last_modified_timestamp"
    };

    // Provider columns; currently unused.
    private static final String[] legacyColumns = new String[] {
        "_id",
        "title",
        "description",
        "uri",
        "mimetype",
        "total_bytes",
        "status",
        "current_bytes",
        "lastmod",
        "destination",
        "hint",
        "_data"
    };
    
    // Columns requested from the download provider.
    private static final String[] downloadColumns = new String[] {
        "_id",
        "title",
        "uri",
        "no_integrity",
        "hint",
        "_data",
        "mimetype",
        "destination",
        "visibility",
        "control",
        "status",
        "numfailed",
        "method",
        "lastmod",
        "notificationpackage",
        "notificationclass",
        "notificationextras",
        "cookiedata",
        "useragent",
        "referer",
        "total_bytes",
        "current_bytes",
        "etag",
        "allow_roaming",
        "is_public_api",
        "allowed_network_types",
        "description",
        "bypass_recommended_size_limit",
        "openView",
        "md5"
    };

    // Public columns whose values are read as longs.
    private static final Set<String> mappedColumns = new HashSet<String>(
            Arrays.asList(
            "_id",
            "total_size",
            "status",
            "reason",
            "bytes_so_far",
            "last_modified_timestamp"));
	
	/**
	 * Must run once before any other instance method, because context, resolver, receiver,
	 * systemFacade and observers are all set here.
	 */
	public final void init(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
        this.receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.alnetro.action.DOWNLOAD_NOTIFICATION_CLICKED");
        this.context.registerReceiver(receiver, filter);
		systemFacade = DownloadManager.getInstance(context);
		
        // includeAllStatuses sets flags 23, so rows with status 200 (successful) are left out of
        // the cache here; getDownload loads them on demand later.
        DownloadQuery query = new DownloadQuery();
        query.includeAllStatuses();
        Cursor cursor = query.query(resolver, downloadColumns, DownloadContract.MY_DOWNLOADS_URI);
        while(cursor != null && cursor.moveToNext()) {
        	DownloadInfo.CursorReader cursorReader = new DownloadInfo.CursorReader(resolver, cursor);
        	DownloadInfo info = cursorReader.loadInfo(context, systemFacade);
        	downloads.put(info._id, info);
        	// Every loaded row gets a chance to start its worker thread, timed against the current
        	// clock from DownloadManager.now().
        	info.maybeStartThread(DownloadManager.now());
        }
        if(cursor != null) {
        	cursor.close();
        }
        // The observer list exists only from this point on, so addObserver and the notify methods
        // need init to have completed.
        observers = new ArrayList<DownloadObserver>();
	}
	
	/**
	 * Wraps the raw provider cursor so that callers read the public columns, including "status"
	 * already turned into a category; a null result from the resolver passes through as null.
	 */
	private Cursor queryDownloads(DownloadQuery query) {
        Cursor underlyingCursor = query.query(resolver, downloadColumns, contentUri);
        if (underlyingCursor == null) {
            return null;
        } else {
            return new DownloadCursor(underlyingCursor);
        }
    }
	
	/**
	 * Returns the cached entry when there is one; otherwise it loads the row by id and caches it
	 * without starting a thread. An id with no row returns null and leaves the cache unchanged.
	 */
	public final DownloadInfo getDownload(long id) {
		DownloadInfo info = null;
		if(downloads.containsKey(id)) {
			info = downloads.get(id);
		}
		else {
			DownloadQuery query = new DownloadQuery();
			query.setIds(id);
			Cursor cursor = query.query(resolver, downloadColumns, DownloadContract.MY_DOWNLOADS_URI);
			// The raw cursor is used here, not DownloadCursor, because CursorReader reads provider
			// column names such as "_data" and "current_bytes".
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					DownloadInfo.CursorReader cursorReader = new DownloadInfo.CursorReader(resolver, cursor);
		        	info = cursorReader.loadInfo(context, systemFacade);
		        	downloads.put(id, info);
				}
	        	cursor.close();
			}
		}
		return info;
	}
	
	/**
	 * Searches only the cache, not the provider, and returns the first match in HashMap iteration
	 * order, which is unspecified when several downloads share a title. A null or empty title
	 * returns null.
	 */
	public final DownloadInfo findByTitle(String title){
		if(title == null || title.length() == 0) {
			return null;
		}
		for(Long key : downloads.keySet()) {
			if(title.equals(downloads.get(key).title)) {
				return downloads.get(key);
			}
		}		
		return null;
	}
	
	/**
	 * Inserts the request as a new row, reads it back so the cached DownloadInfo holds the values
	 * the provider filled in, starts its thread and reports it. Returns the new download id.
	 */
	public final long enqueue(DownloadRequest request) {
		ContentValues values = request.toContentValues(context.getPackageName());
		Uri downloadUri = resolver.insert(DownloadContract.MY_DOWNLOADS_URI, values);
		// The provider returns the new row's Uri, whose last segment is the numeric id, for
		// example ".../42" gives 42.
		long id = Long.parseLong(downloadUri.getLastPathSegment());
		DownloadQuery query = new DownloadQuery();
		query.setIds(id);
		Cursor cursor = query.query(resolver, downloadColumns, DownloadContract.MY_DOWNLOADS_URI);
		cursor.moveToFirst();
    	DownloadInfo.CursorReader cursorReader = new DownloadInfo.CursorReader(resolver, cursor);
    	DownloadInfo info = cursorReader.loadInfo(context, systemFacade);
    	downloads.put(info._id, info);
    	info.maybeStartThread(DownloadManager.now());
    	systemFacade.notifyDownloadPaused(info);
    	cursor.close();
		return id;
	}
	
	/**
	 * Deletes the rows first, then handles only ids that are cached; an uncached id loses its row
	 * but gets no cancel notice and no file cleanup.
	 */
	public final void remove(long... ids) {
		resolver.delete(contentUri, buildIdWhereClause(ids), toIdArgs(ids));
		for(int i = 0; i < ids.length; i++) {
			if(downloads.containsKey(ids[i])) {
				DownloadInfo info = downloads.get(ids[i]);
				// 490 is not one of the codes toStatusCategory names, so it falls to the default
				// branch and maps to STATUS_FAILED. The check below therefore always passes for a
				// removed cached download, and its file is deleted on systemFacade's executor.
				info.status = 490;
				systemFacade.notifyDownloadCancelled(info);
				downloads.remove(info._id);
				int status = toStatusCategory(info.status);
				if(status == STATUS_FAILED || status == STATUS_SUCCESSFUL) {
					systemFacade.submitTask(new FileCleanupThread(this, info));
				}
			}
		}
	}
	
	/**
	 * Every listed row must be running or pending, or an IllegalArgumentException is thrown before
	 * any row or cache entry changes. Ids with no row are not checked and are simply not updated.
	 */
	public final void pause(long... ids) {
		DownloadQuery baseQuery = new DownloadQuery().setIds(ids);
		
		Cursor cursor = queryDownloads(baseQuery);
        try {
            // The cursor is a DownloadCursor, so "status" comes back as a category (1 pending, 2
            // running) rather than a raw code such as 192.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(
                        cursor.getColumnIndex("status"));
                if (status == STATUS_RUNNING
						|| status == STATUS_PENDING) {
                    continue;
                }
                String message = "Can only pause a running download: "
						+ cursor.getLong(cursor.getColumnIndex("_id"));
                throw new IllegalArgumentException(message);
            }
        } finally {
            cursor.close();
        }
        
        // Writes the raw paused code 193, which toStatusCategory maps to STATUS_PAUSED, so a later
        // resume passes its check.
        ContentValues values = new ContentValues();
        values.put("status", 193);
        values.put("no_integrity", 1);
        resolver.update(contentUri, values, buildIdWhereClause(ids), toIdArgs(ids));
		// Cached entries are updated to match the rows; speed is cleared so that progress reports
		// do not show a stale rate.
		for(int i = 0; i < ids.length; i++) {
			if(downloads.containsKey(ids[i])) {
				DownloadInfo info = downloads.get(ids[i]);
				info.status = 193;
				info.speed = 0;
				systemFacade.notifyDownloadProgress(info);
			}
		}
	}
	
	/**
	 * Every listed row must be in the paused category (raw 193 to 196) or nothing is changed and
	 * an IllegalArgumentException is thrown.
	 */
	public final void resume(long... ids) {
		DownloadQuery baseQuery = new DownloadQuery().setIds(ids);
        Cursor cursor = queryDownloads(baseQuery);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(
                        cursor.getColumnIndex("status"));
                if (status != STATUS_PAUSED) {
                    String message = "Cann only resume a paused download: "
						+ cursor.getLong(cursor.getColumnIndex("_id"));
                    throw new IllegalArgumentException(message);
                }
            }
        } finally {
            cursor.close();
        }

		// 190 is the raw pending code; the download thread picks the row up again from that state.
		ContentValues values = new ContentValues();
        values.put("status", 190);
        resolver.update(contentUri, values, buildIdWhereClause(ids), toIdArgs(ids));
		for(int i = 0; i < ids.length; i++) {
			if(downloads.containsKey(ids[i])) {
				DownloadInfo info = downloads.get(ids[i]);
				// Only cache entries that are still paused are restarted, so an entry whose cached
				// status has already moved on is not started twice or reported again.
				if(toStatusCategory(info.status) == STATUS_PAUSED) {
					info.speed = 0;
					info.status = 190;
					info.maybeStartThread(DownloadManager.now());
	    		    systemFacade.notifyDownloadPaused(info);
				}
			}
		}
	}
	
	/**
	 * Only successful (8) or failed (16) downloads can be restarted. Every row is checked before
	 * any is reset in the cache and its thread started, and the provider rows are rewritten only
	 * after every row has passed.
	 */
	public final void restart(long... ids) {
		DownloadQuery baseQuery = new DownloadQuery().setIds(ids);
		
		Cursor cursor = queryDownloads(baseQuery);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // The read goes through DownloadCursor, so the value is already a category.
                int statusCategory = cursor.getInt(cursor.getColumnIndex("status"));
                if (statusCategory != STATUS_SUCCESSFUL && statusCategory != STATUS_FAILED) {
                    throw new IllegalArgumentException("Cannot restart incomplete download: "
                            + cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
            // Every row has passed the check above, so each is reset here.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            	// The "_id" read goes through DownloadCursor's mapped columns, so it returns the
            	// raw provider id unchanged.
            	long id = cursor.getLong(cursor.getColumnIndex("_id"));
            	DownloadInfo info;
            	// An uncached row is loaded through CursorReader from this DownloadCursor, so the
            	// columns it reads are resolved by DownloadCursor's public column names.
            	if(downloads.containsKey(id)) {
            		info = downloads.get(id);
            	}else {
            		info = new DownloadInfo.CursorReader(resolver, cursor).loadInfo(context, systemFacade);
            		downloads.put(id, info);
            	}
                // Discard any previously downloaded file.
                if (info._data != null) {
                    final File file = new File(info._data);
                    if(file.exists()) {
                    	file.delete();
                    }
                }
                // The cache is reset to a fresh pending download before the provider rows are
                // updated further down, so the started thread begins from zero bytes.
                info.status = 190;
                info._data = null;
                info.currentBytes = 0;
                // A total of -1 marks the size as unknown; DownloadNotificationBuilder shows
                // indeterminate progress for that value until the real size is learned.
                info.totalBytes = -1;
                info.speed = 0;
                info.maybeStartThread(DownloadManager.now());
                systemFacade.notifyDownloadPaused(info);
            }
        } finally {
            cursor.close();
        }
        
        // Mirrors the cache reset in the provider rows so that the stored values match the cache:
        // pending status, no file, zero bytes and unknown total.
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("total_bytes", -1);
        values.putNull("_data");
        values.put("status", 190);
        resolver.update(contentUri, values, buildIdWhereClause(ids), toIdArgs(ids));
	}
	
	/**
	 * Null and duplicate observers are ignored, so each observer is called at most once per event.
	 */
	public final void addObserver(DownloadObserver observer) {
		if(observer == null || observers.contains(observer)) {
			return;
		}
		observers.add(observer);
	}
	
	/**
	 * Removing null or an observer that was never added does nothing.
	 */
	public final void removeObserver(DownloadObserver observer) {
		if(observer == null) {
			return;
		}
		if(!observers.contains(observer)) {
			return;
		}
		observers.remove(observer);
	}
	
	/**
	 * Download listeners are held by systemFacade, which fires the download events.
	 */
	public final void addListener(DownloadListener listener) {
		systemFacade.addListener(listener);
	}
	
	public final void removeListener(DownloadListener listener) {
		systemFacade.removeListener(listener);
	}
	
	/**
	 * Observers are called in the order they were added, on the calling thread.
	 */
	public final void notifyInstallStart(Object object) {
		for(DownloadObserver observer : observers) {
			observer.onInstallStart(object);
		}
	}
	
	/**
	 * Called in the same order and on the same thread as notifyInstallStart.
	 */
	public final void notifyInstallError(Object object) {
		for(DownloadObserver observer : observers) {
			observer.onInstallError(object);
		}
	}
	
	public final void notifyInstallComplete(Object object) {
		for(DownloadObserver observer : observers) {
			observer.onInstallComplete(object);
		}
	}
	
	/**
     * Wraps a cursor returned by the download provider and presents the
     * public column set instead. Some columns map directly to underlying
     * values, while others are computed.
     */
    private static final class DownloadCursor extends CursorWrapper {
        /**
         * Only the column lookup and reads are changed; moving the cursor and closing it go
         * straight to the wrapped cursor.
         */
        public DownloadCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Indexes refer to positions in publicColumns, not in the underlying projection; for
         * example "status" is 7 and an unknown name is -1.
         */
        @Override
        public final int getColumnIndex(String columnName) {
            return Arrays.asList(publicColumns).indexOf(columnName);
        }

        @Override
        public final int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            final int index = getColumnIndex(columnName);
            if (index == -1) {
                throw new IllegalArgumentException("No such column: " + columnName);
            }
            return index;
        }

        @Override
        public final String getColumnName(int columnIndex) {
            // Checks the index against publicColumns; an index outside 0 to 10 throws instead of
            // returning a name.
            int numColumns = publicColumns.length;
            if (columnIndex < 0 || columnIndex >= numColumns) {
                throw new IllegalArgumentException("Invalid column index " + columnIndex +
                        ", " + numColumns + " columns exist");
            }
            return publicColumns[columnIndex];
        }

        @Override
        public final String[] getColumnNames() {
            // A new array is returned each time, so callers cannot change publicColumns through
            // it.
            String[] returnColumns = new String[publicColumns.length];
            System.arraycopy(publicColumns, 0, returnColumns, 0, publicColumns.length);
            return returnColumns;
        }

        @Override
        public final int getColumnCount() {
            return publicColumns.length;
        }

        @Override
        public final byte[] getBlob(int columnIndex) {
            // No public column holds binary data, so blob reads are refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public final double getDouble(int columnIndex) {
            // Every numeric read ends in getLong, so for example getInt and getFloat on
            // "total_size" both come from the raw "total_bytes" value.
            return getLong(columnIndex);
        }

        private static boolean isMappedColumn(String columnName) {
            return mappedColumns.contains(columnName);
        }

        @Override
        public final float getFloat(int columnIndex) {
            return (float) getDouble(columnIndex);
        }

        @Override
        public final int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        @Override
        public final long getLong(int columnIndex) {
            // Turns the public index into its name and computes the value from that name, for
            // example index 9 gives "bytes_so_far", read from "current_bytes".
            return getMappedLong(getColumnName(columnIndex));
        }

        @Override
        public final short getShort(int columnIndex) {
            return (short) getLong(columnIndex);
        }

        @Override
        public final String getString(int columnIndex) {
            return getMappedString(getColumnName(columnIndex));
        }

        /**
         * Look up a column and return the underlying data as a string. This
         * gives meaningful results for all columns regardless of the expected
         * type of the result.
         */
        private String getMappedString(String columnName) {
            // Numeric public columns are turned into text from their computed long, so getString
            // on "status" of a row holding 192 returns "2".
            if (isMappedColumn(columnName)) {
                return Long.toString(getMappedLong(columnName));
            }

            if (columnName.equals("title")) {
                return getRawString("title");
            } else if (columnName.equals("description")) {
                return getRawString("description");
            } else if (columnName.equals("uri")) {
                return getRawString("uri");
            } else if (columnName.equals("media_type")) {
                return getRawString("mimetype");
            } else {
                // Only "local_uri" is left at this point, since the other public columns are
                // mapped above or read as text just before.
                assert columnName.equals("local_uri");
                String localPath = getRawString("_data");
                // The stored file path is turned into a file Uri string; a row without a file
                // gives null.
                return localPath == null ? null : Uri.fromFile(new File(localPath)).toString();
            }
        }

        /**
         * Look up a column and return the underlying data as a long.
         */
        private long getMappedLong(String columnName) {
            if (isMappedColumn(columnName)) {
                if (columnName.equals("_id")) {
                    return getRawLong("_id");
                } else if (columnName.equals("total_size")) {
                    return getRawLong("total_bytes");
                } else if (columnName.equals("status")) {
                    // Raw codes are turned into categories, for example 195 becomes STATUS_PAUSED.
                    long result = getRawLong("status");
                    return toStatusCategory((int) result);
                } else if (columnName.equals("reason")) {
                    // The reason is worked out from the raw status and depends on its category:
                    // paused codes give a PAUSED_ constant, failed codes give an error code, and
                    // any other status gives 0.
                    int status = (int) getRawLong("status");
                    int statusCategory = toStatusCategory(status);
                    switch (statusCategory) {
                    case STATUS_PAUSED:
                        // 193 has no case here, so a download paused through pause() reports
                        // PAUSED_UNKNOWN.
                        switch (status) {
                        case 194:
                            return PAUSED_WAITING_TO_RETRY;
                        case 195:
                            return PAUSED_WAITING_FOR_NETWORK;
                        case 196:
                            return PAUSED_QUEUED_FOR_WIFI;
                        default:
                            return PAUSED_UNKNOWN;
                        }
                    case STATUS_FAILED:
                        // For example 404 is reported as 404 itself, and 488 as
                        // ERROR_FILE_ALREADY_EXISTS.
                        return toErrorCode(status);
                    default:
                    	return 0;
                    }
                } else if (columnName.equals("bytes_so_far")) {
                    return getRawLong("current_bytes");
                } else {
                    assert columnName.equals("last_modified_timestamp");
                    return getRawLong("lastmod");
                }
            } else {
                // The other columns are parsed from their string form, so a text value that is not
                // a number, such as a title, throws NumberFormatException.
                return Long.valueOf(getMappedString(columnName));
            }
        }

        private long getRawLong(String columnName) {
            // super.getColumnIndex looks the name up in the wrapped cursor's own projection, not
            // in publicColumns.
            return super.getLong(super.getColumnIndex(columnName));
        }

        private String getRawString(String columnName) {
            return super.getString(super.getColumnIndex(columnName));
        }
    }

	/**
	 * Maps a provider status code to a status category:
	 * 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
	 */
	public static int toStatusCategory(int responseCode) {
		// Any code not listed, for example 404, 490 or 500, maps to STATUS_FAILED.
		switch (responseCode) {
		 case 190:
			 return STATUS_PENDING;
		 case 192:
			 return STATUS_RUNNING;
		 case 193:
		 case 194:
		 case 195:
		 case 196:
			 return STATUS_PAUSED;
		 case 200:
			 return STATUS_SUCCESSFUL;
		 default:
			 // The assert takes effect only when assertions are enabled; otherwise the failed
			 // category is returned without the check.
			 assert DownloadContract.isStatusClientError(responseCode);
			 return STATUS_FAILED;
		 }
	 }
	
	/**
	 * Turns a raw failure status into the value reported as the reason; codes 400 to 487 and 500
	 * to 599 pass through unchanged.
	 */
	public static long toErrorCode(int responseCode) {
		if ((400 <= responseCode && responseCode < 488) || (500 <= responseCode && responseCode < 600)) {
			return responseCode;
		}
        switch (responseCode) {
            case 488:
                return ERROR_FILE_ALREADY_EXISTS;
            case 489:
                return ERROR_CANNOT_RESUME;
            case 492:
                return ERROR_FILE_ERROR;
            case 493:
            case 494:
                return ERROR_UNHANDLED_HTTP_CODE;
            case 495:
                return ERROR_HTTP_DATA_ERROR;
            case 497:
                return ERROR_TOO_MANY_REDIRECTS;
            case 498:
                return ERROR_INSUFFICIENT_SPACE;
            case 499:
                return ERROR_DEVICE_NOT_FOUND;
            // Codes with no case of their own, for example 490, 491 or a value below 400, give
            // ERROR_UNKNOWN.
            default:
                return ERROR_UNKNOWN;
        }
	}
	
	/**
	 * Unregisters the click receiver when the controller is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.unregisterReceiver();
		super.finalize();
	}
	
	/**
	 * Returns without doing anything when init has not run, because receiver and context are still
	 * null.
	 */
	public final void unregisterReceiver() {
		if(receiver == null || context == null) {
			return;
		}
		context.unregisterReceiver(receiver);
	}
	
	/**
	 * Changes the small icon only for notifications built after this call.
	 */
	public final void useDefaultNotificationIcon() {
		systemFacade.getNotificationBuilder().useDefaultIcon();
	}
	
	/**
	 * Builds one placeholder per id, for example ids {5, 7} give "(_id = ? OR _id = ? )"; an empty
	 * array gives "()".
	 */
	static String buildIdWhereClause(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append("_id");
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * Helper function to build the selectionArgs argument of {@link ContentResolver#query}
     * from the set of IDs.
     */
    static String[] toIdArgs(long[] ids) {
        // Follows the same order as buildIdWhereClause, so each "?" binds to the matching id, for
        // example {5, 7} gives {"5", "7"}.
        String[] idArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idArgs[i] = Long.toString(ids[i]);
        }
        return idArgs;
    }

    
    /**
	 * Describes a download to be enqueued.
	 */	
	public static final class DownloadRequest{
			
		private Uri uri;
		private Uri destinationUri;
		private String mimeType;
		private boolean visibleNotification = false;
		private boolean openWhenDone;
		private CharSequence title;
		private CharSequence description;
		private boolean allowRoaming = true;
		/**
		 * Written as-is by toContentValues, together with allowRoaming and visibleInDownloadsUi,
		 * since no setter changes them.
		 */
		private int allowedNetworkTypes = -1;
		/**
		 * Written as "is_visible_in_downloads_ui", the column that DownloadQuery filters on when
		 * onlyVisible is set.
		 */
		private boolean visibleInDownloadsUi = true;
		private String md5;
		private List<Pair<String,String>> headers = new ArrayList<Pair<String,String>>();

        /**
         * @param uri the HTTP or HTTPS URI to download. The URI must be an HTTP or HTTPS URI. 
         */
        public DownloadRequest(Uri uri) {
            // A null uri or a scheme other than http or https fails here, before any other field
            // is set.
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            this.uri = uri;
        }
        
        /**
         * Set the local destination for the downloaded file.
         * @param destinationUri The destination uri.
         */
        public final DownloadRequest setDestination(Uri destinationUri) {
            this.destinationUri = destinationUri;
            return this;
        }

        /**
         * Set the title of this download, to be displayed in notifications.
         * @param title The title of this download
         */
        public final DownloadRequest setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set a description of this download.
         * @param description The description of this download
         */
        public final DownloadRequest setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /**
         * Set the MIME content type of this download.
         * @param mimeType The MIME content type of this download
         */
        public final DownloadRequest setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }
        
        public final DownloadRequest setVisibleNotification(){
        	this.visibleNotification = true;
        	return this;
        }
        
        /**
         * Set to open the file with the default app when the download finishes.
         * @return this object
         */
        public final DownloadRequest setOpenWhenDone(){
        	this.openWhenDone = true;
        	return this;
        }
        
        /**
         * Set the expected md5 of the downloaded file.
         * @param md5
         * @return this object
         */
        public final DownloadRequest setMd5(String md5){
        	this.md5 = md5;
        	return this;
        }

        /**
         * @return ContentValues to be passed to DownloadProvider.insert() 
         */
        final ContentValues toContentValues(String packageName) {
            // Turns the request into provider values. Optional text fields are written only when
            // set, and the flag fields are always written with their current values.
            ContentValues values = new ContentValues();
            assert uri != null;
            values.put("uri", uri.toString());
            values.put("is_public_api", true);
            values.put("notificationpackage", packageName);
            // Destination 4 stores the file at the given Uri, passed as "hint"; without one the
            // destination is 0.
            if (destinationUri != null) {
                values.put("destination", 4);
                values.put("hint", destinationUri.toString());
            } else {
                values.put("destination", 0);
            }
            if (!headers.isEmpty()) {
                addHeaders(values);
            }
            if (title != null) {
                values.put("title", title.toString());
            }
            if (description != null) {
                values.put("description", description.toString());
            }
            if (mimeType != null) {
                values.put("mimetype", mimeType);
            }
            // The flag chosen here decides whether the provider row asks for a visible
            // notification; it is false unless setVisibleNotification was called.
            values.put("visibility", visibleNotification 
            		? VISIBILITY_VISIBLE
					: VISIBILITY_HIDDEN);
            values.put("allowed_network_types", allowedNetworkTypes);
            values.put("allow_roaming", allowRoaming);
            values.put("is_visible_in_downloads_ui", visibleInDownloadsUi);
            // New rows start with no_integrity set to 1, the same value that pause writes.
            values.put("no_integrity", 1);
            values.put("openView", openWhenDone);
            if(md5 != null){//check only when md5 not null
            	values.put("md5", md5);
            }
            return values;
        }
        
        /**
         * Each header gets its own numbered key, for example the first pair gives "http_header_0"
         * holding "Name: value".
         */
        private void addHeaders(ContentValues values) {
            int index = 0;
            for (Pair<String, String> header : headers) {
                String headerString = header.first + ": " + header.second;
                values.put("http_header_" + (index++), headerString);
            }
        }
        private static void putIfNotNull(ContentValues values, String key, Object value) {
            if (value != null) {
                values.put(key, value.toString());
            }
        }	
	}
	
	/**
	 * This class may be used to filter download manager queries.
	 */
	public static final class DownloadQuery {
	    
	    /**
	     * A null ids array means no id filter at all.
	     */
	    private long[] ids = null;
        /**
         * A bit mask of status categories; null means no status filter.
         */
        private Integer statusFlags = null;
        private String orderByColumn = "lastmod";
        /**
         * Any value other than 1 sorts descending, so results come newest "lastmod" first by
         * default.
         */
        private int orderDirection = 2;
        
        private boolean onlyVisible = false;
        private String fileName = null;

        /**
         * Include only the downloads with the given IDs.
         * @return this object
         */
		public final DownloadQuery setIds(long... newIds) {
            this.ids = newIds;
            return this;
        }

        /**
		 * Include pending, running, paused and failed downloads.
		 * @return this object
		 */
        public final DownloadQuery includeAllStatuses(){
        	// 23 is 1 + 2 + 4 + 16, so the successful flag 8 is not set and no "status='200'"
        	// clause is added.
        	this.statusFlags = 23;
        	return this;
        }
	    
        /**
         * Run this query using the given ContentResolver.
		 * @param resolver
         * @param projection the projection to pass to query
		 * @param uri 
         * @return the Cursor returned by the underlying query
         */
		final Cursor query(ContentResolver resolver, String[] projection, Uri uri) {
            // Each filter adds one part, and the parts are later joined with " AND ".
            List<String> selectionParts = new ArrayList<String>();
            String[] selectionArgs = null;

            if(ids != null) {       
            	selectionParts.add(buildIdWhereClause(ids));
            	selectionArgs = toIdArgs(ids);
            }
            
            if (fileName != null) {
                selectionParts.add(" AND title='"+fileName+"' ");
            }

            // One clause is added per category flag in the mask, and they are joined with " OR ";
            // flags 23 give "status='190' OR status='192' OR status='193' OR status='194' OR
            // status='195' OR status='196' OR (status>='400' AND status<'600')".
            if (statusFlags != null) {
                List<String> parts = new ArrayList<String>();
                
                if ((statusFlags & STATUS_PENDING) != 0) {
                    parts.add(statusClause("=", 190));
                }
                if ((statusFlags & STATUS_RUNNING) != 0) {
                    parts.add(statusClause("=", 192));
                }
                if ((statusFlags & STATUS_PAUSED) != 0) {
                    parts.add(statusClause("=", 193));
                    parts.add(statusClause("=", 194));
                    parts.add(statusClause("=", 195));
                    parts.add(statusClause("=", 196));
                }
                if ((statusFlags & STATUS_SUCCESSFUL) != 0) {
                    parts.add(statusClause("=", 200));
                }
                // The failed category is the whole 400 to 599 range rather than a list of codes.
                if ((statusFlags & STATUS_FAILED) != 0) {
                    parts.add("(" + statusClause(">=", 400)
							+ " AND " + statusClause("<", 600) + ")");
                }
                selectionParts.add(join(" OR ", parts));
            }
            
            if(onlyVisible) {
            	selectionParts.add("is_visible_in_downloads_ui != '0'");
            }

            // With no filters set, join returns an empty selection string.
            String selection = join(" AND ", selectionParts);
            
            // The sort term is "lastmod DESC" unless orderDirection is 1.
            String orderDirection = (this.orderDirection == 1 ? "ASC" : "DESC");
            String orderBy = orderByColumn + " " + orderDirection;

			return resolver.query(uri, projection,
                    selection, selectionArgs, orderBy);
        }
        
        /**
         * The value is written in quotes, for example ("=", 190) gives "status='190'".
         */
        private static String statusClause(String operator, int value) {
			
			return  "status" + operator + "'" + value +"'";
		}
        
        /**
         * The delimiter goes only between items, for example ["a", "b"] with " OR " gives "a OR
         * b", and an empty list gives "".
         */
        private static String join(String delimiter, Iterable<String> parts) {
            Iterator<String> it = parts.iterator();
            StringBuilder ret = new StringBuilder();
            if (it.hasNext()) {
                ret.append(it.next());
                while (it.hasNext()) {
                    ret.append(delimiter);
                    ret.append(it.next());
                }
            }
            return ret.toString();
        }
	}

}
