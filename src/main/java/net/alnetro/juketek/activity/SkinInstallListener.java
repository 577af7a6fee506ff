/*
 * Forwards the three install callbacks to the same SkinMgrDetailActivity.handleDownloadEvent that
 * receives download events, so one handler sees both download and install events. The object
 * passed in goes on as it comes, untyped.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.helper.download.DownloadObserver;

/**
 * Hands every skin install event to the skin detail screen.
 */
final class SkinInstallListener implements DownloadObserver {

	final SkinMgrDetailActivity activity;

	SkinInstallListener(SkinMgrDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInstallStart(Object object) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, object);
	}

	@Override
	public final void onInstallError(Object object) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, object);
	}

	@Override
	public final void onInstallComplete(Object object) {
		SkinMgrDetailActivity.handleDownloadEvent(activity, object);
	}
}
