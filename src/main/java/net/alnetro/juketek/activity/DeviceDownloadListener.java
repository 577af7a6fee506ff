package net.alnetro.juketek.activity;

import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.helper.download.Helpers;

/**
 * Relays download events to the device version screen, but only for the file whose title matches
 * the firmware version stored for this device's LID.
 */
final class DeviceDownloadListener implements DownloadListener {
    private final DeviceVersionActivity activity;

    DeviceDownloadListener(DeviceVersionActivity activity) {
        this.activity = activity;
    }

    /** Whether this is the download of the version stored for the screen's device, if it has one. */
    private boolean isExpected(DownloadInfo downloadInfo) {
        return activity.deviceInfo != null
                && downloadInfo.title.equals(AccountManager.getInstance().getSoftwareUpdateVersion(activity.deviceInfo.LID));
    }

    @Override
    public void onDownloadCompleted(final DownloadInfo downloadInfo) {
        // Downloads for other titles, such as other devices' firmware, are ignored, so one
        // listener can be shared safely.
        if (isExpected(downloadInfo)) {
            // A finished download of the expected version is handed on for installation, together
            // with its local path and title. Events come on the download thread, so screen work
            // is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.startBleOta(downloadInfo._data, downloadInfo.title);
                }
            });
        }
    }

    @Override
    public void onDownloadStarted(DownloadInfo downloadInfo) {
        // The start of the expected download resets the shown progress to zero.
        if (isExpected(downloadInfo)) {
            showProgress(0);
        }
    }

    @Override
    public void onDownloadProgress(DownloadInfo downloadInfo) {
        if (isExpected(downloadInfo)) {
            showProgress(Helpers.calculateProgress(downloadInfo.totalBytes, downloadInfo.currentBytes));
        }
    }

    private void showProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showWifiUpgradeProgress(9801, progress);
            }
        });
    }

    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {

    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        // Only a failed download of the expected version puts the screen into its upgrade-failed
        // state.
        if (isExpected(downloadInfo)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.showUpgradeFailed();
                }
            });
        }
    }

    @Override
    public void onDownloadCancelled(DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownloadQueued(DownloadInfo downloadInfo) {

    }
}
