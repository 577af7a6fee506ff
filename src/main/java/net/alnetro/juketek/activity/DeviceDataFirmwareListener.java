/*
 * Filters firmware download responses to the device shown by DeviceDataActivity and hands each
 * matching one to DeviceDataResponseRunnable on the UI thread.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;

final class DeviceDataFirmwareListener implements DeviceFirmwareUpdateListener {
    final DeviceDataActivity activity;

    DeviceDataFirmwareListener(DeviceDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String jid, DownloadResponse response) {
        // The jid argument is compared with the device's LID; a response for another device is
        // ignored.
        if (activity.device.LID.equals(jid)) {
            activity.runOnUiThread(new DeviceDataResponseRunnable(this, response));
        }
    }
}
