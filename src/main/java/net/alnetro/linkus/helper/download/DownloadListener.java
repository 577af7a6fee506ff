package net.alnetro.linkus.helper.download;

/**
 * Download events, fired by DownloadManager on the thread that changed the download.
 */
public interface DownloadListener {

	/**
	 * Callbacks run on whichever thread changed the download, often a download worker, so keep
	 * them short.
	 */
	void onDownloadStarted(DownloadInfo downloadInfo);

	void onDownloadPaused(DownloadInfo downloadInfo);

	void onDownloadQueued(DownloadInfo downloadInfo);

	void onDownloadCompleted(DownloadInfo downloadInfo);

	void onDownloadFailed(DownloadInfo downloadInfo);

	void onDownloadProgress(DownloadInfo downloadInfo);

	void onDownloadCancelled(DownloadInfo downloadInfo);
}
