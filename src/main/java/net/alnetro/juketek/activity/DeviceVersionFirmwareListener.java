/*
 * Receives firmware download responses for any device and forwards to the UI thread only those
 * whose lid matches the version screen's deviceInfo LID. None pass while deviceInfo is null.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;

final class DeviceVersionFirmwareListener
    implements DeviceFirmwareUpdateListener
{
    final DeviceVersionActivity activity;

    DeviceVersionFirmwareListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onResponse(String lid, DownloadResponse response)
    {
        if(activity.deviceInfo != null && activity.deviceInfo.LID.equals(lid))
            activity.runOnUiThread(new DeviceVersionFirmwareTask(this, response));
    }
}
