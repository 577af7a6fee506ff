package net.alnetro.juketek.activity;

import android.view.View;

/**
 * Any click on the attached view opens the skin manager.
 */
final class DeviceDataSkinUpgradeListener
    implements View.OnClickListener
{
    final DeviceDataActivity activity;

    DeviceDataSkinUpgradeListener(DeviceDataActivity deviceDataactivity)
    {
        activity = deviceDataactivity;
    }

    public final void onClick(View view)
    {
        activity.openSkinManager();
    }
}
