package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;

/**
 * Routes a firmware response status to the matching UI update on the UI thread.
 */
final class DeviceVersionFirmwareTask
    implements Runnable
{
    final DeviceVersionFirmwareListener listener;
    final DownloadResponse response;

    DeviceVersionFirmwareTask(DeviceVersionFirmwareListener deviceversionfirmwarelistener, DownloadResponse downloadresponse)
    {
        listener = deviceversionfirmwarelistener;
        response = downloadresponse;
    }

    public final void run()
    {
        // 198xx statuses are the slave path, 98xx the Wi-Fi path; unknown statuses are ignored.
        switch(response.status) {
            case 19800:
                DeviceVersionActivity.showSlaveUpgradeFailed(listener.activity);
            break;
            case 19801:
            case 19802:
                DeviceVersionActivity.showSlaveUpdateProgress(listener.activity, response.status, response.progress);
            break;
            case 9801:
            case 9802:
                DeviceVersionActivity.showWifiUpdateProgress(listener.activity, response.status, response.progress);
            break;
            case 0:
                DeviceVersionActivity.onUpdateSucceeded(listener.activity);
            break;
            case 10000:
                DeviceVersionActivity.onUpdateCompleted(listener.activity);
            break;
            case 9800:
                listener.activity.showUpgradeFailed();
            break;
        }
    }
}
