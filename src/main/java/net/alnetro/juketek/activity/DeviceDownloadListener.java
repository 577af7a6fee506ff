package net.alnetro.juketek.activity;

import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadStateListener;

/**
 * Relays download events to the device version screen, but only for the file whose title matches
 * the firmware version stored for this device's LID.
 */
final class DeviceDownloadListener implements DownloadStateListener {
    private final DeviceVersionActivity activity;

    DeviceDownloadListener(DeviceVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadComplete(DownloadInfo downloadInfo) {
        // Downloads for other titles, such as other devices' firmware, are ignored, so one
        // listener can be shared safely.
        if (downloadInfo.title.equals(AccountManager.getInstance().getSoftwareUpdateVersion(activity.deviceInfo.LID))) {
            // A finished download of the expected version is handed on for installation, together
            // with its local path and title.
            activity.startFirmwareUpgrade(downloadInfo._data, downloadInfo.title);
        }
    }

    @Override
    public void onDownloadStart(DownloadInfo downloadInfo) {
        // The start of the expected download resets the shown progress to zero.
        if (downloadInfo.title.equals(AccountManager.getInstance().getSoftwareUpdateVersion(activity.deviceInfo.LID))) {
            activity.updateDeviceFirmwareDownloadHandler(9801, 0);
        }
    }

    @Override
    public void onDownloadProgress(DownloadInfo downloadInfo) {
        if (downloadInfo.title.equals(AccountManager.getInstance().getSoftwareUpdateVersion(activity.deviceInfo.LID))) {
            activity.updateDeviceFirmwareDownloadHandler(9801, (int) (downloadInfo.currentBytes / downloadInfo.totalBytes));
        }
    }

    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {

    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        // Only a failed download of the expected version puts the screen into its upgrade-failed
        // state.
        if (downloadInfo.title.equals(AccountManager.getInstance().getSoftwareUpdateVersion(activity.deviceInfo.LID))) {
            activity.showUpgradeFailed();
        }
    }

    @Override
    public void onDownloadCanceled(DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {

    }
}
