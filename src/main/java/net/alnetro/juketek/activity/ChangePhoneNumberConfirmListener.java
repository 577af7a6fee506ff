/*
 * Confirm-button listener that starts a ConfirmTask only when the activity's validateInput check
 * passes; a failed check ends the click here.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class ChangePhoneNumberConfirmListener implements View.OnClickListener {
    final ChangePhoneNumberActivity activity;
    ChangePhoneNumberConfirmListener(ChangePhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateInput()) {
            activity.new ConfirmTask().startLoading();
        }
    }
}
