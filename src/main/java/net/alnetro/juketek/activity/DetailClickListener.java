/*
 * Routes clicks on the device detail screen: settings rows open other activities carrying the
 * roster item, reboot and reset go through a confirm dialog whose positive button is handled by
 * RebootConfirmListener or ResetConfirmListener, and delete shows a message dialog. The confirm
 * listeners receive this object and reach the activity through its activity field.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;

final class DetailClickListener implements View.OnClickListener {
    /**
     * Activity whose fields supply the Intent extras and hold the dialogs created from these
     * clicks.
     */
    final DetailActivity activity;

    DetailClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.temp_control_strategy_set:
                activity.startActivityWithAnim(new Intent(activity, DeviceModeSetActivity.class).putExtra("rostem_item_seri", activity.rosterItem));
                break;
            case R.id.workday_setting:
                activity.startActivityWithAnim(new Intent(activity, DateSetActivity.class).putExtra("rostem_item_seri", activity.rosterItem));
                break;
            case R.id.version_layout:
                // Builds the version screen's Intent from the activity's device info, Wi-Fi and
                // slave firmware update info, roster item and slave device info; barcode is added
                // only when it is non-null.
                Intent intent = new Intent(activity, DeviceVersionActivity.class);
                intent.putExtra("deviceInfo", activity.deviceInfo);
                intent.putExtra("wifiFirmwareUpdateInfo", activity.wifiUpdateInfos);
                intent.putExtra("slaveFirmwareUpdateInfo", activity.slaveUpdateInfos);
                intent.putExtra("rosterItemDB", activity.rosterItem);
                intent.putExtra("slaveDeviceInfo", activity.slaveDeviceInfo);
                if (activity.barcode != null) {
                    intent.putExtra("barcode", activity.barcode);
                }
                // Hides the software update icon before leaving for the version screen.
                activity.updateSoftwareIcon.setVisibility(View.GONE);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.choose_skin_layout:
                activity.startSkinChoose();
                break;
            case R.id.authorize_layout:
                activity.openAuthorization();
                break;
            // Reboot and reset ask for confirmation only when checkControlPermission allows it. Each
            // dialog is stored on the activity so its listener can dismiss it.
            case R.id.reboot:
                if (DetailActivity.checkControlPermission(activity)) {
                    activity.confirmDialog = new ConfirmDialog(
                            activity,
                            activity.getString(R.string.tips),
                            activity.getString(R.string.plz_confirm_reboot),
                            activity.getString(R.string.confirm)
                            );
                    activity.confirmDialog.setPositiveListener(new RebootConfirmListener(this));
                    activity.confirmDialog.show();
                }
                break;
            case R.id.reset:
                if (DetailActivity.checkControlPermission(activity)) {
                    activity.resetDialog = new ConfirmDialog(
                            activity,
                            activity.getString(R.string.tips),
                            activity.getString(R.string.plz_confirm_reset_factory),
                            activity.getString(R.string.confirm)
                            );
                    activity.resetDialog.setPositiveListener(new ResetConfirmListener(this));
                    activity.resetDialog.show();
                }
                break;
            case R.id.select_mode:
                DetailActivity.showAuthDialog(activity);
                break;
            case R.id.barcode_layout:
                // Starts a barcode scan using request code 13.
                activity.scanBarCode(13);
                break;

            case R.id.del_btn:
                // Owners get a different removal warning than other users; the dialog title is the
                // same either way.
                if (activity.rosterItem.isAuthOwner()) {
                    activity.showMessageDialog(
                            activity.getString(R.string.delete_device),
                            activity.getString(R.string.plz_confirm_remove_device_as_owner)
                            );
                } else {
                    activity.showMessageDialog(
                            activity.getString(R.string.delete_device),
                            activity.getString(R.string.plz_confirm_remove_device)
                            );
                }
                // Must follow showMessageDialog: it stores whatever messageDialog holds after that
                // call as deleteDialog.
                activity.deleteDialog = activity.messageDialog;
                break;
            default:
                break;
        }
    }
}
