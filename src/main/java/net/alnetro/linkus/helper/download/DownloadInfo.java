/*
 * Holds the state of one download row and decides when that download may run.
 * CursorReader.loadInfo builds an instance from the current row of a cursor, then rebuilds its
 * request headers from a headers sub-query under the row's URI plus the cookie and referer
 * columns. checkCanUseNetwork judges the active network against allowed types, roaming and size
 * limits, restartTime computes the backoff after failures, and maybeStartThread uses both to
 * decide whether to submit a DownloadTask through the DownloadManager it holds, marking
 * mHasActiveThread so a later call does not submit a second task while it is set.
 */
package net.alnetro.linkus.helper.download;

import android.app.DownloadManager.Request;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents one file being, or to be downloaded.
 */

public class DownloadInfo implements Serializable {

    public static final String EXTRA_IS_WIFI_REQUIRED = "isWifiRequired";
    private Context context;

    public long _id;
    public String _data;
    public String uri;
    public boolean openView;
    public boolean noIntegrity;
    public String hint;
    public String mimeType;
    public int destination;
    public int visibility;
    public int speed;

    /**
     * Read from the status column; maybeStartThread acts only on the values 0, 190, 192, 194, 195
     * and 196.
     */
    public int status;

    public int numFailed;
    public int retryAfter;
    public int control;
    /**
     * Random offset set by the two-argument constructor to spread retry times in restartTime; the
     * no-argument constructor leaves it 0.
     */
    public int mFuzz;

    public String mPackage;
    public String mClass;

    public boolean mIsPublicApi;
    public int mAllowedNetworkTypes;
    public boolean mAllowRoaming;

    public long currentBytes;
    public long totalBytes;

    public long lastMod;
    public String title;
    public String description;
    public String mUserAgent;
    public String mExtras;
    public String mCookies;
    public String mReferer;
    /**
     * Rebuilt by loadInfo: rows of the headers sub-query first, then Cookie and Referer when those
     * columns are non-null.
     */
    public List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();
    public String eTag;
    public String md5;

    /**
     * Volatile so that a set made by one thread calling maybeStartThread is seen by others; it is
     * set before the task is submitted.
     */
    public volatile boolean mHasActiveThread;

    /**
     * Zero keeps the recommended mobile size limit in force in checkCanUseNetwork; any other value
     * skips that check.
     */
    public int mBypassRecommendedSizeLimit;

    public DownloadInfo() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reads whatever row the cursor is positioned on; the caller positions the cursor and closes
     * it. The two buffers are reused across readString calls of the same reader.
     */
    public static final class CursorReader {

        private CharArrayBuffer oldChars;
        private CharArrayBuffer newChars;

        private ContentResolver resolver;
        private Cursor cursor;

        public CursorReader(ContentResolver resolver, Cursor cursor) {
            this.resolver = resolver;
            this.cursor = cursor;
        }

        /**
         * Because info is new, every old value handed to readString is null, so each string comes
         * straight from getString. _id must be read before getAllDownloadsUri is used for the
         * headers query.
         */
        public final DownloadInfo loadInfo(Context context, DownloadManager systemFacade) {
            DownloadInfo info = new DownloadInfo(context, systemFacade);
            info._id = readLong("_id");
            info.uri = readString(info.uri, "uri");
            info.noIntegrity = (readInteger("no_integrity") == 1);
            info.hint = readString(info.hint, "hint");
            info._data = readString(info._data, "_data");
            info.mimeType = readString(info.mimeType, "mimetype");
            info.destination = readInteger("destination");
            info.visibility = readInteger("visibility");
            info.status = readInteger("status");
            info.numFailed = readInteger("numfailed");
            int retryRedirect = readInteger("method");
            // Keeps the low 28 bits of the method column, e.g. 0x1000000A gives a retryAfter of
            // 10; the top four bits are dropped.
            info.retryAfter = retryRedirect & 0xfffffff;
            info.lastMod = readLong("lastmod");
            info.mPackage = readString(info.mPackage, "notificationpackage");
            info.mClass = readString(info.mClass, "notificationclass");
            info.mExtras = readString(info.mExtras, "notificationextras");
            info.mCookies = readString(info.mCookies, "cookiedata");
            info.mUserAgent = readString(info.mUserAgent, "useragent");
            info.mReferer = readString(info.mReferer, "referer");
            info.totalBytes = readLong("total_bytes");
            info.currentBytes = readLong("current_bytes");
            info.eTag = readString(info.eTag, "etag");
            info.mIsPublicApi = readInteger("is_public_api") != 0;
            info.mAllowedNetworkTypes = readInteger("allowed_network_types");
            info.mAllowRoaming = readInteger("allow_roaming") != 0;
            info.title = readString(info.title, "title");
            info.description = readString(info.description, "description");
            info.mBypassRecommendedSizeLimit = readInteger("bypass_recommended_size_limit");
            // Any non-zero openView counts as true, whereas no_integrity is true only for exactly
            // 1.
            info.openView = (readInteger("openView") == 0 ? false : true);
            info.md5 = readString(info.md5, "md5");
            synchronized (this) {
                info.control = readInteger("control");
            }
            // Clear the headers before reading them.
            info.mRequestHeaders.clear();
            Uri uri = Uri.withAppendedPath(info.getAllDownloadsUri(), "headers");
            Cursor cursor = resolver.query(uri, null, null, null, null);
            try {
                final int headerIndex = cursor.getColumnIndexOrThrow("header");
                final int valueIndex = cursor.getColumnIndexOrThrow("value");
                // An empty header result leaves moveToFirst false and isAfterLast true, so no
                // headers are added.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    addHeader(info, cursor.getString(headerIndex),
                            cursor.getString(valueIndex));
                }
            } finally {
                // Closes only the headers sub-cursor, which shadows the field; the row cursor
                // stays open, and the finally runs even if a header column is missing.
                cursor.close();
            }
            // Added after the queried headers, so when present Cookie and Referer come last in the
            // list.
            if (info.mCookies != null) {
                addHeader(info, "Cookie", info.mCookies);
            }
            if (info.mReferer != null) {
                addHeader(info, "Referer", info.mReferer);
            }
            return info;
        }

        private static void addHeader(DownloadInfo info, String header, String value) {
            info.mRequestHeaders.add(Pair.create(header, value));
        }

        // Returns the old string instance if the column value is unchanged.
        private String readString(String oldValue, String columnName) {
            int index = cursor.getColumnIndexOrThrow(columnName);
            if (oldValue == null) {
                return cursor.getString(index);
            } else {
                if (newChars == null) {
                    newChars = new CharArrayBuffer(128);
                }
                cursor.copyStringToBuffer(index, newChars);
                int length = newChars.sizeCopied;
                if (length != oldValue.length()) {
                    return new String(newChars.data, 0, length);
                }
                if (oldChars == null || oldChars.sizeCopied < length) {
                    oldChars = new CharArrayBuffer(length);
                }
                char[] oldArray = oldChars.data;
                char[] newArray = newChars.data;
                oldValue.getChars(0, length, oldArray, 0);
                // Compares from the end; e.g. old "abc" and column "abd" differ at index 2 and a
                // new string is returned, while equal contents return the old instance.
                for (int i = length - 1; i >= 0; --i) {
                    if (oldArray[i] != newArray[i]) {
                        return new String(newArray, 0, length);
                    }
                }
                return oldValue;
            }
        }

        private Integer readInteger(String columnName) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        }

        private Long readLong(String columnName) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
        }
    }

    private DownloadManager systemFacade;

    public DownloadInfo(Context context, DownloadManager systemFacade) {
        this.context = context;
        this.systemFacade = systemFacade;
        mFuzz = Helpers.random.nextInt(1001);
    }

    /**
     * Returns a read-only view, not a copy, so later changes to mRequestHeaders show through it.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(mRequestHeaders);
    }

    public DownloadManager getSystemFacade() {
        return systemFacade;
    }

    public void setSystemFacade(DownloadManager systemFacade) {
        this.systemFacade = systemFacade;
    }

    public static final int NETWORK_OK = 1;

    public static final int NETWORK_NO_CONNECTION = 2;

    public static final int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;

    public static final int NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE = 4;

    public static final int NETWORK_CANNOT_USE_ROAMING = 5;

    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;

    /**
     * Checks run in a fixed order and the first failure wins: no connection, roaming when not
     * allowed, a network type the requester did not allow, then size limits. Network types other
     * than mobile and wifi are never allowed. systemFacade must be set first.
     */
    public int checkCanUseNetwork() {
        Integer activeNetwork = systemFacade.getActiveNetworkType();
        if (activeNetwork == null) return NETWORK_NO_CONNECTION;

        if (!mAllowRoaming && systemFacade.isRoaming()) {
            return NETWORK_CANNOT_USE_ROAMING;
        }

        // Allowed network type flags: bit 0 mobile, bit 1 wifi.
        boolean isNetworkTypeAllowed = false;
        switch (activeNetwork) {
            case ConnectivityManager.TYPE_MOBILE:
                isNetworkTypeAllowed = ((mAllowedNetworkTypes & Request.NETWORK_MOBILE) != 0);
                break;
            case ConnectivityManager.TYPE_WIFI:
                isNetworkTypeAllowed = ((mAllowedNetworkTypes & Request.NETWORK_WIFI) != 0);
                break;
            default:
                break;
        }

        if (!isNetworkTypeAllowed) {
            return NETWORK_TYPE_DISALLOWED_BY_REQUESTOR;
        }

        // Unknown size (0 or less) or a wifi connection skips both size limits; e.g. totalBytes 0
        // on mobile returns NETWORK_OK.
        if (totalBytes <= 0 ||
                activeNetwork == ConnectivityManager.TYPE_WIFI) return NETWORK_OK;

        // A null limit means no hard limit applies; exceeding this one cannot be bypassed, unlike
        // the recommended limit below.
        Long maxBytesOverMobile = DownloadManager.getFileSizeLimitLarge();
        if (maxBytesOverMobile != null && totalBytes > maxBytesOverMobile) {
            return NETWORK_UNUSABLE_DUE_TO_SIZE;
        }

        if (mBypassRecommendedSizeLimit == 0) {
            Long recommendedMaxBytesOverMobile = DownloadManager.getFileSizeLimitSmall();
            if (recommendedMaxBytesOverMobile != null && totalBytes > recommendedMaxBytesOverMobile) {
                return NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE;
            }
        }

        return NETWORK_OK;
    }

    /**
     * NETWORK_OK and any unknown value fall to the default text.
     */
    public String getLogMessageForNetworkError(int networkError) {
        String retval;

        switch (networkError) {
            case NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE:
                retval = "download size exceeds recommended limit for mobile network";
                break;

            case NETWORK_UNUSABLE_DUE_TO_SIZE:
                retval = "download size exceeds limit for mobile network";
                break;

            case NETWORK_NO_CONNECTION:
                retval = "no network connection available";
                break;

            case NETWORK_CANNOT_USE_ROAMING:
                retval = "download cannot use the current network connection because it is roaming";
                break;

            case NETWORK_TYPE_DISALLOWED_BY_REQUESTOR:
                retval = "download was requested to not use the current network type";
                break;

            default:
                retval = "unknown error with network connectivity";
                break;
        }
        return retval;
    }

    /**
     * Gives the earliest restart time in the units of now and lastMod: no failures means now, a
     * positive retryAfter comes next, else backoff from lastMod. E.g. numFailed 3, mFuzz 500: (500
     * + 1000) * 30 * 4 = 180000 added to lastMod; a first retry waits 30000 to 60000 depending on
     * fuzz.
     */
    public long restartTime(long now) {
        if (numFailed == 0) return now;
        if (retryAfter > 0) return lastMod + retryAfter;
        // Exponential backoff with a random fuzz.
        return lastMod + (mFuzz + 1000) * 30 * (1 << (numFailed - 1));
    }

    /**
     * Starts a DownloadTask only when none is active and the status allows it: 0, 190 and 192
     * start at once, 194 once restartTime has passed, 195 and 196 when checkCanUseNetwork returns
     * NETWORK_OK; other statuses do nothing.
     */
    final void maybeStartThread(long now) {
        boolean activeDownload = false;
        if (!mHasActiveThread) {
            switch (status) {
                case 0:
                case 190:
                case 192:
                    activeDownload = true;
                    break;
                case 194:
                    if (restartTime(now) <= now) {
                        activeDownload = true;
                    }
                    break;
                case 195:
                case 196:
                    if (checkCanUseNetwork() == NETWORK_OK) {
                        activeDownload = true;
                    }
                    break;
            }
        }
        if (activeDownload) {
            Log.v("DownloadManager", "Service spawning thread to handle download " + _id);
            // Checked again just before claiming the download; a set flag here means another
            // thread claimed it after the first check.
            if (mHasActiveThread) {
                throw new IllegalStateException("Multiple threads on same download");
            }
            DownloadTask downloader = new DownloadTask(context, this, systemFacade);
            // Set before submitting, so a call arriving while the task is queued or running sees
            // it and skips.
            mHasActiveThread = true;
            systemFacade.submitTask(downloader);
        }
    }

    public Uri getMyDownloadsUri() {
        return ContentUris.withAppendedId(DownloadContract.MY_DOWNLOADS_URI, _id);
    }

    public Uri getAllDownloadsUri() {
        return ContentUris.withAppendedId(DownloadContract.ALL_DOWNLOADS_URI, _id);
    }
}
