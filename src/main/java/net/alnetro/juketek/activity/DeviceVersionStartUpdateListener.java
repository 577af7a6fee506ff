/*
 * Confirm handler of the slave upgrade dialog. It hides the slave update icon, shows a toast and
 * starts FirmwareUpgradeTask with true, where the Wi-Fi confirm passes false.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;
import android.view.View;

final class DeviceVersionStartUpdateListener
    implements android.content.DialogInterface.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionStartUpdateListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.slaveFirmwareUpdateIcon.setVisibility(View.GONE);
        activity.showToastMessage("\u8bbe\u5907\u56fa\u4ef6\u5f00\u59cb\u66f4\u65b0\u3002");
        activity.new FirmwareUpgradeTask(true).startLoading();
    }
}
