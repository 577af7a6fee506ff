/*
 * Handles the confirm button of ModeSelectDialog by starting a ModeSetTask with the mode tag of
 * the first checked box, then closing the dialog.
 */
package net.alnetro.juketek.view.dialog;

import android.view.View;
import android.widget.CheckBox;

final class ConfirmClickListener implements View.OnClickListener {
    final ModeSelectDialog dialog;
    final String deviceId;

    ConfirmClickListener(ModeSelectDialog dialog, String deviceId) {
        this.dialog = dialog;
        this.deviceId = deviceId;
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = null;
        for (int i = 0; i < dialog.checkBoxes.length; i++) {
            if (dialog.checkBoxes[i].isChecked()) {
                checkBox = dialog.checkBoxes[i];
                break;
            }
        }
        // With no box checked, for example when the initial query matched no mode and the user
        // picked none, the click does nothing and the dialog stays open. The task is started
        // before dismissing, so it already exists when the dialog closes.
        if (checkBox != null) {
            ModeSelectDialog.ModeSetTask modeSetTask = new ModeSelectDialog.ModeSetTask(dialog, deviceId, checkBox.getTag().toString());
            modeSetTask.startLoading();
            dialog.dismiss();
        }
    }
}
