/*
 * Cancelling the firmware-check dialog, for example with the back button, cancels the loading of
 * the FirmwareCheckTask this listener was built with.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class OtaCancelListener implements DialogInterface.OnCancelListener {
    private final DeviceVersionActivity.FirmwareCheckTask task;

    OtaCancelListener(DeviceVersionActivity.FirmwareCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelLoading();
    }
}
