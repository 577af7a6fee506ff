/*
 * Applies a firmware download response to DeviceDataActivity on the UI thread: status 0 drops both
 * stored firmware update lists and resets the function image to btn_more; every other status
 * leaves the screen unchanged.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;

final class DeviceDataResponseRunnable implements Runnable {
    final DeviceDataFirmwareListener listener;
    final DownloadResponse response;

    DeviceDataResponseRunnable(DeviceDataFirmwareListener listener, DownloadResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        switch (response.status) {
            case 0:
                listener.activity.wifiFirmwareUpdates = null;
                listener.activity.slaveFirmwareUpdates = null;
                listener.activity.setFunImage(R.drawable.btn_more);
                break;

            default:
                break;
        }
    }
}
