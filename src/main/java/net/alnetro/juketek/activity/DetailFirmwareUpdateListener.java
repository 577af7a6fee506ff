/*
 * Filters firmware download responses to the device shown by DetailActivity and hands each
 * matching one to FirmwareResponseRunnable on the UI thread.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;

final class DetailFirmwareUpdateListener implements DeviceFirmwareUpdateListener {
    final DetailActivity activity;

    DetailFirmwareUpdateListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String lid, DownloadResponse response) {
        // Responses whose lid differs from activity.deviceLid are dropped without effect.
        if (activity.deviceLid.equals(lid)) {
            activity.runOnUiThread(new FirmwareResponseRunnable(this, response));
        }
    }
}
