/*
 * Click handler for the slave firmware check on the version screen.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class DeviceVersionCheckClickListener
    implements View.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionCheckClickListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // Acts only with control permission and while neither the Wi-Fi nor the slave progress
        // layout is visible, so an update in progress blocks new checks.
        if(activity.checkControlPermission() && activity.wifiUpdateProgressLayout.getVisibility() != View.VISIBLE && activity.slaveUpdateProgressLayout.getVisibility() != View.VISIBLE)
        {
            // A visible slave update icon opens the upgrade dialog instead of starting a new
            // check.
            if(activity.slaveFirmwareUpdateIcon.getVisibility() == View.VISIBLE)
            {
                activity.showSlaveUpgradeDialog();
                return;
            }
            // Skipped when there is no slave info or when pendingUpgradeType is 19801 or 19802.
            if(activity.slaveDeviceInfo != null && 19802 != activity.pendingUpgradeType && 19801 != activity.pendingUpgradeType)
                activity.startFirmwareCheck(Integer.valueOf(activity.slaveDeviceInfo.Type), activity.slaveDeviceInfo.Version);
        }
    }
}
