/*
 * Runs on the UI thread and turns one download response status into the matching call on the
 * version activity.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;

final class DeviceVersionFirmwareTask
    implements Runnable
{
    final DeviceVersionFirmwareListener listener;
    final DownloadResponse response;

    DeviceVersionFirmwareTask(DeviceVersionFirmwareListener listener, DownloadResponse response)
    {
        this.listener = listener;
        this.response = response;
    }

    public final void run()
    {
        // 19800 calls showSlaveUpgradeFailed and 9800 calls showUpgradeFailed. 19801/19802 go to
        // showSlaveUpgradeProgress and 9801/9802 to showWifiUpgradeProgress, both with the
        // progress value. 0 calls onWifiUpgradeSuccess and 10000 calls onSlaveUpgradeSuccess. Any
        // other status is ignored.
        switch(response.status) {
            case 19800:
                listener.activity.showSlaveUpgradeFailed();
            break;
            case 19801:
            case 19802:
                listener.activity.showSlaveUpgradeProgress(response.status, response.progress);
            break;
            case 9801:
            case 9802:
                listener.activity.showWifiUpgradeProgress(response.status, response.progress);
            break;
            case 0:
                listener.activity.onWifiUpgradeSuccess();
            break;
            case 10000:
                listener.activity.onSlaveUpgradeSuccess();
            break;
            case 9800:
                listener.activity.showUpgradeFailed();
            break;
        }
    }
}
