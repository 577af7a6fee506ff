/*
 * Drives the app-update APK through the shared DownloadController. downloadOrInstall looks up the
 * download id stored on the ApkVersionInfo. A finished download is installed, a failed one
 * restarted and a paused one resumed, while pending or running ones are left alone. With no
 * download record, it enqueues a new download and saves the returned id through AccountManager, so
 * the next call takes the lookup path.
 */
package net.alnetro.juketek.skin;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.sdk.LinkusLogger;

public class ApkVersionCache {

    private static LinkusLogger logger = LinkusLogger.getLogger(ApkVersionCache.class.getName());

    private static ApkVersionCache instance;
    private Context context;
    private DownloadController downloadManager = DownloadController.getInstance();

    private ApkVersionCache(Context context) {
        this.context = context;
    }

    public static ApkVersionCache getInstance() {
        if (instance == null) {
            // Created on first use with the application as its Context, so
            // LinkusApplication.onCreate must have run.
            instance = new ApkVersionCache(LinkusApplication.getInstance());
        }
        return instance;
    }
    
    public final void downloadOrInstall(ApkVersionInfo apkVersionInfo) {
    	DownloadInfo downloadInfo = DownloadController.getInstance().getDownload(apkVersionInfo.downloadId);
    	if(downloadInfo != null) {
    		// The detailed status is folded into one of the DownloadManager categories before
    		// comparing.
    		int status = DownloadController.toStatusCategory(downloadInfo.status);
    		if(status == DownloadManager.STATUS_SUCCESSFUL)
    			SystemHelper.installApk(context, downloadInfo._data);
    		else if(status == DownloadManager.STATUS_FAILED)
    			DownloadController.getInstance().restart(downloadInfo._id);
    		else if(status == DownloadManager.STATUS_PAUSED) {
				// resume takes an array of ids, here one element holding this download.
				long[]	downloadIds = new long[1];
				downloadIds[0] = downloadInfo._id;
				DownloadController.getInstance().resume(downloadIds);
    		}
    	} else {
    		Uri  srcUri = Uri.parse(apkVersionInfo.app_url);
			DownloadController.DownloadRequest request = new DownloadController.DownloadRequest(srcUri);
			// The target is the download directory URI with a trailing slash; the MD5 travels with
			// the request, and the MIME type marks the file as an Android package.
			request.setDestination(Uri.withAppendedPath(CacheDirectory.getDownloadDirUri(context), "/"));
			request.setTitle(context.getString(R.string.version_update) + apkVersionInfo.version_name);
			request.setVisibleNotification();
			request.setMd5(apkVersionInfo.app_md5);
			request.setOpenWhenDone();
			request.setMimeType("application/vnd.android.package-archive");
			// The new id is written into apkVersionInfo before saving, which is what links later
			// calls to this download.
			apkVersionInfo.downloadId = DownloadController.getInstance().enqueue(request);
			AccountManager.getInstance().saveApkVersionInfo(apkVersionInfo);
    	}
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

	public final void cancelDownload(ApkVersionInfo apkVersion) {
		// A downloadId of 0 means nothing was enqueued, so there is nothing to remove.
		if(apkVersion != null && apkVersion.downloadId != 0){
			downloadManager.remove(new long[]{apkVersion.downloadId});
		}
	}
}
