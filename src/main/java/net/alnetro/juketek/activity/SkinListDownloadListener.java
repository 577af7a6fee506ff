/*
 * Keeps the skin list in step with skin downloads. Queued, progress, paused, cancelled, failed and
 * completed events each refresh the matching list row through the activity. A failure also shows
 * an error built from the download status, and a start is only logged.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * 皮肤下载事件监听器
 *
 */
final class SkinListDownloadListener implements DownloadListener {

	final SkinMgrListActivity activity;

	SkinListDownloadListener(SkinMgrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadCancelled(DownloadInfo downloadInfo) {
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
	}

	@Override
	public final void onDownloadProgress(DownloadInfo downloadInfo) {
		// Logs the bytes received so far before redrawing the row.
		SkinMgrListActivity.logger.i(downloadInfo.currentBytes);
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
	}

	@Override
	public final void onDownloadPaused(DownloadInfo downloadInfo) {
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
	}

	@Override
	public final void onDownloadFailed(DownloadInfo downloadInfo) {
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
		// The download status is translated to an error code and narrowed to int to build the
		// exception shown to the user.
		activity.showError(new LinkusException((int) DownloadController.toErrorCode(downloadInfo.status)));
	}

	@Override
	public final void onDownloadQueued(DownloadInfo downloadInfo) {
		SkinMgrListActivity.logger.i("Download id: " + downloadInfo._id);
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
	}

	@Override
	public final void onDownloadStarted(DownloadInfo downloadInfo) {
		// Unlike the other events, a start does not refresh the row.
		SkinMgrListActivity.logger.i(downloadInfo);
	}

	@Override
	public final void onDownloadCompleted(DownloadInfo downloadInfo) {
		SkinMgrListActivity.refreshDownloadItem(activity, downloadInfo);
	}

}
