/*
 * Forwards each of the seven download helper callbacks, unchanged, to
 * SkinMgrDetailActivity.handleDownloadEvent along with the screen given at construction. The
 * detail screen handles every state change in one place, and it must tell the events apart from
 * the DownloadInfo alone, because the name of the callback is not passed on.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;

/**
 * Hands every download event to the skin detail screen.
 */
final class SkinDownloadListener implements DownloadListener {

	/**
	 * Fixed at construction, and passed as the first argument of every forwarded event.
	 */
	final SkinMgrDetailActivity activity;

	SkinDownloadListener(SkinMgrDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStarted(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadPaused(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadQueued(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadCompleted(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadFailed(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadProgress(DownloadInfo downloadInfo) {
		// Progress updates take the same path as state changes, so the handler runs on every
		// progress callback as well.
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}

	@Override
	public final void onDownloadCancelled(DownloadInfo downloadInfo) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, downloadInfo);
	}
}
