package net.alnetro.juketek.activity;

import android.view.View;

/**
 * Any click on the attached view opens the skin manager.
 */
final class DeviceDataClickListener2
    implements View.OnClickListener
{
    final DeviceDataActivity activity;

    DeviceDataClickListener2(DeviceDataActivity deviceDataactivity)
    {
        activity = deviceDataactivity;
    }

    public final void onClick(View view)
    {
        activity.openSkinManager();
    }
}
