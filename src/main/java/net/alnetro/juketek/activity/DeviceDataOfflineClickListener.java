/*
 * Click handler for the offline warning bar, set by the offline task; a tap opens the system
 * settings through SystemHelper with the application context.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.linkus.helper.SystemHelper;

final class DeviceDataOfflineClickListener
    implements View.OnClickListener
{
    final DeviceDataOfflineTask task;

    DeviceDataOfflineClickListener(DeviceDataOfflineTask task)
    {
        this.task = task;
    }

    public final void onClick(View view)
    {
        SystemHelper.openSettings(task.activity.getApplicationContext());
    }
}
