/*
 * Positive-button handler for the reboot confirm dialog: it dismisses the dialog stored on
 * DetailActivity if there is one, then creates a RebootTask, keeps it in activity.rebootTask and
 * starts it.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class RebootConfirmListener implements DialogInterface.OnClickListener {
    final DetailClickListener clickListener;

    RebootConfirmListener(DetailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener.activity.confirmDialog != null) {
            clickListener.activity.confirmDialog.dismiss();
        }
        clickListener.activity.rebootTask = clickListener.activity.new RebootTask();
        clickListener.activity.rebootTask.startLoading();
    }
}
