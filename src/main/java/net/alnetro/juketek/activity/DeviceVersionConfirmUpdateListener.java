/*
 * Confirm handler of the Wi-Fi firmware dialog. BLE devices download the first listed firmware,
 * and other devices start FirmwareUpgradeTask(false). The version is then saved and progress is
 * shown at 0.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;
import android.view.View;

import net.alnetro.juketek.util.AccountManager;

final class DeviceVersionConfirmUpdateListener
    implements android.content.DialogInterface.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionConfirmUpdateListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.wifiUpdateFirmwareIcon.setVisibility(View.GONE);
        if(activity.rosterItem.isBLEDevice())
            activity.downloadFirmware(activity.wifiFirmwareUpdateInfo.get(0));
        else
            activity.new FirmwareUpgradeTask(false).startLoading();
        // Reads entry 0 of wifiFirmwareUpdateInfo, so the list must not be empty; the update click
        // opens this dialog only when it has entries.
        AccountManager.getInstance().saveSoftwareUpdateVersion(activity.rosterItem.LID, activity.wifiFirmwareUpdateInfo.get(0).version);
        activity.showWifiUpgradeProgress(9801, 0);
    }
}
