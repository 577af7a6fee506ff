package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;

/**
 * Forwards firmware-update responses to the UI thread, but only those for this screen's device.
 */
final class DetailFirmwareUpdateListener implements DeviceFirmwareUpdateListener {
    final DetailActivity activity;

    DetailFirmwareUpdateListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String device_jid, DownloadResponse downloadResponse) {
        if (activity.deviceLid.equals(device_jid)) {
            activity.runOnUiThread(new FirmwareResponseRunnable(this, downloadResponse));
        }
    }
}
