/*
 * Positive-button handler for the factory reset confirm dialog: it dismisses the dialog stored on
 * DetailActivity if there is one, then creates a ResetTask, keeps it in activity.resetTask and
 * starts it.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final DetailClickListener clickListener;

    ResetConfirmListener(DetailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener.activity.resetDialog != null) {
            clickListener.activity.resetDialog.dismiss();
        }
        clickListener.activity.resetTask = clickListener.activity.new ResetTask();
        clickListener.activity.resetTask.startLoading();
    }
}
