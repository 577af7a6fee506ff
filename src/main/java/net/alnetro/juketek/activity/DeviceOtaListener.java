package net.alnetro.juketek.activity;

import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.listener.BleOTAListener;

/**
 * Relays over-the-air upgrade callbacks to the screen, but only those for the device it is
 * showing.
 */
final class DeviceOtaListener implements BleOTAListener {
    private final DeviceVersionActivity activity;

    DeviceOtaListener(DeviceVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String lid) {
        // Callbacks from other devices are ignored, because the LID comes from the SDK rather than
        // from this screen.
        // The SDK calls from its OTA thread, so screen work is posted to the UI thread.
        if (activity.deviceInfo != null && activity.deviceInfo.LID.equals(lid)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.onWifiUpgradeSuccess();
                }
            });
        }
    }

    @Override
    public void onError(String lid, final LinkusException error) {
        if (activity.deviceInfo != null && activity.deviceInfo.LID.equals(lid)) {
            // For error code -1017, the cached download of this version is cancelled before the
            // failure is shown.
            if (-1017 == error.getCode()) {
                DeviceVersionActivity.cancelDownload(AccountManager.getInstance().getSoftwareUpdateVersion(lid));
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.showError(error);
                    activity.showUpgradeFailed();
                }
            });
        }
    }

    @Override
    public void onProgress(String lid, final int progress) {
        if (activity.deviceInfo != null && activity.deviceInfo.LID.equals(lid)) {
            // Upgrade progress goes through the same handler as download progress, but with a
            // first argument of 0 instead of 9801.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.showWifiUpgradeProgress(0, progress);
                }
            });
        }
    }
}
