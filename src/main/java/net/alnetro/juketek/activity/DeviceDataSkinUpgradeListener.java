/*
 * Click handler that opens the data activity's skin manager, whatever view was clicked.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class DeviceDataSkinUpgradeListener
    implements View.OnClickListener
{
    final DeviceDataActivity activity;

    DeviceDataSkinUpgradeListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.openSkinManager();
    }
}
