package net.alnetro.linkus.helper.download;

/**
 * Install events of a downloaded item, fired by DownloadController.notifyInstallStart/Error/Complete.
 */
public interface DownloadObserver {

	/**
	 * Each callback receives the object given to the matching DownloadController notify call.
	 */
	void onInstallStart(Object object);

	void onInstallError(Object object);

	void onInstallComplete(Object object);
}
