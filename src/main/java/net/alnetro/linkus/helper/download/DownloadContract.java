/*
 * Holds the download provider's content Uris and sorts integer status codes into HTTP-style
 * ranges: 100–199 informational, 200–299 success, 400–599 error.
 */
package net.alnetro.linkus.helper.download;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract implements BaseColumns {

    public static final Uri MY_DOWNLOADS_URI = Uri.parse("content://net.alnetro.juketek.downloads/my_downloads");
    public static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://net.alnetro.juketek.downloads/all_downloads");

    public static boolean isStatusInformational(int status) {
        return (status >= 100 && status < 200);
    }

    public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    public static boolean isStatusClientError(int status) {
        // Both 4xx and 5xx codes count here, so 404 and 500 each return true, while 302 returns
        // false.
        return (status >= 400 && status < 600);
    }
}
