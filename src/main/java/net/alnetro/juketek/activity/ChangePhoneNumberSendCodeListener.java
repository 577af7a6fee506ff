/*
 * Send-code button listener that starts a SendCodeTask only when validateSmsInput passes; a failed
 * check ends the click here.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class ChangePhoneNumberSendCodeListener implements View.OnClickListener {
    final ChangePhoneNumberActivity activity;

    ChangePhoneNumberSendCodeListener(ChangePhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateSmsInput()) {
            activity.new SendCodeTask().startLoading();
        }
    }
}
