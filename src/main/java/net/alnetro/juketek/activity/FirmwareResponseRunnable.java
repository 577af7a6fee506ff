/*
 * Applies a firmware download response to DetailActivity on the UI thread, choosing the action by
 * response.status.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;

final class FirmwareResponseRunnable implements Runnable {
    final DetailFirmwareUpdateListener listener;
    final DownloadResponse response;

    FirmwareResponseRunnable(DetailFirmwareUpdateListener listener, DownloadResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        switch (response.status) {
            // Status 0 hides the update icon and clears the stored update info; status 10000 only
            // hides the icon and keeps the info; other statuses change nothing.
            case 0:
                DetailActivity.hideUpdateIcon(listener.activity);
                DetailActivity.clearUpdateInfos(listener.activity);
                break;
            case 10000:
                DetailActivity.hideUpdateIcon(listener.activity);
                break;
            default:
                break;
        }
    }
}
