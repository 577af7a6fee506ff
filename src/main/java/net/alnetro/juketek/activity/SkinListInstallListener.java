/*
 * Receives install events for skins and refreshes the matching row of the skin list at start, on
 * error and on completion. On error it also posts a toast naming the skin to the UI thread.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.linkus.helper.download.DownloadObserver;

/**
 * 皮肤安装事件监听器
 *
 */
final class SkinListInstallListener implements DownloadObserver {

	final SkinMgrListActivity activity;

	SkinListInstallListener(SkinMgrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInstallStart(Object object) {
		SkinMgrListActivity.logger.i("install onStart");
		// Objects that are not SkinInfo are logged and otherwise ignored.
		if (object instanceof SkinInfo) {
			SkinMgrListActivity.refreshSkinItem(activity, (SkinInfo) object);
		}
	}

	@Override
	public final void onInstallError(Object object) {
		SkinMgrListActivity.logger.i("install onError");
		if (object instanceof SkinInfo) {
			final SkinInfo skinInfo = (SkinInfo) object;
			// The toast goes through runOnUiThread, so this callback need not arrive on the main
			// thread.
			activity.runOnUiThread(new InstallErrorRunnable(this, skinInfo));
			SkinMgrListActivity.refreshSkinItem(activity, skinInfo);
		}
	}

	@Override
	public final void onInstallComplete(Object object) {
		SkinMgrListActivity.logger.i("install onComplete");
		if (object instanceof SkinInfo) {
			SkinMgrListActivity.refreshSkinItem(activity, (SkinInfo) object);
		}
	}
}
