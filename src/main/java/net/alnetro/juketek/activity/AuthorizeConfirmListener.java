/*
 * Handles the positive button of the cancel-authorization confirm dialog by closing that dialog,
 * if the activity still holds one, and then starting the activity's cancel-authorization task.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class AuthorizeConfirmListener implements DialogInterface.OnClickListener {
    private final EditAuthorizeButtonListener listener;

    AuthorizeConfirmListener(EditAuthorizeButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener.activity.confirmDialog != null) {
            listener.activity.confirmDialog.dismiss();
        }
        listener.activity.new CancelAuthTask(listener.activity).startLoading();
    }
}
