/*
 * Handles the buttons of the edit-authorization screen: cancelling authorization goes through a
 * confirm dialog first, while the read and write rows switch the permission view.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.sdk.manager.RosterManager;

final class EditAuthorizeButtonListener implements View.OnClickListener {
    /**
     * Package-visible because AuthorizeConfirmListener reaches the activity through this listener.
     */
    final EditAuthorizeActivity activity;

    EditAuthorizeButtonListener(EditAuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_authorize_btn:
                // The dialog is stored on the activity so AuthorizeConfirmListener can dismiss it
                // later; its message is filled with the authorized user's uid and the uid parsed
                // from the device LID.
                activity.confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.cancel_authorize),
                        String.format(activity.getString(R.string.plz_confirm_cancel_auth),
                                activity.authedUser.uid, RosterManager.parseUID(activity.deviceLid)), activity.getString(R.string.confirm));
                activity.confirmDialog.setPositiveListener(new AuthorizeConfirmListener(this));
                activity.confirmDialog.show();
                break;
            case R.id.read_layout:
                activity.setAuthView(false);
                break;
            case R.id.write_layout:
                activity.setAuthView(true);
                break;
            default:
                break;
        }
    }
}
