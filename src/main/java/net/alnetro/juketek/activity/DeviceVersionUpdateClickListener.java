/*
 * Click handler for the Wi-Fi firmware row. It has the same guard as the slave check: control
 * permission and no visible progress layout.
 */
package net.alnetro.juketek.activity;

import android.text.TextUtils;
import android.view.View;

final class DeviceVersionUpdateClickListener
    implements View.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionUpdateClickListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        if(activity.checkControlPermission() && activity.wifiUpdateProgressLayout.getVisibility() != View.VISIBLE && activity.slaveUpdateProgressLayout.getVisibility() != View.VISIBLE)
        {
            // A non-empty list of known updates opens the upgrade dialog. Otherwise a check starts
            // with the device type and the shown version text, and an empty version text means
            // nothing happens.
            if(activity.wifiFirmwareUpdateInfo != null && activity.wifiFirmwareUpdateInfo.size() > 0)
            {
                activity.showWifiUpgradeDialog();
                return;
            }
            if(!TextUtils.isEmpty(activity.wifiVersionText.getText()))
            {
                activity.startFirmwareCheck(activity.rosterItem.devicetype, activity.wifiVersionText.getText().toString());
                return;
            }
        }
    }
}
