/*
 * On click, hides the soft keyboard for the clicked view's window. It then starts the password
 * change task, but only when the activity's input check passes.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.hideKeyboard(view.getWindowToken());
        if(activity.validateInput())
            activity.new ModifyPasswordTask().startLoading();
    }
}
