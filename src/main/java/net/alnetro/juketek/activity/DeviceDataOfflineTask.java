/*
 * Shows or hides the offline warning for the current device. The bar is hidden if any one of three
 * checks passes: presence reports the device available, the device manager knows it as a local
 * device, or it is an HTTP device. Otherwise the bar shows the offline text, and a tap on it opens
 * the settings.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

final class DeviceDataOfflineTask
        implements Runnable
{
    final DeviceDataActivity activity;

    DeviceDataOfflineTask(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if(PresenceManager.isAvailable(activity.device) || ManagerFactory.getDeviceManager().isLocalDevice(activity.device.LID) || activity.device.isHTTPDevice())
        {
            activity.warnLayout.setVisibility(View.GONE);
        } else
        {
            activity.warnLayout.setVisibility(View.VISIBLE);
            activity.warnText.setText(R.string.device_offline);
            activity.warnLayout.setOnClickListener(new DeviceDataOfflineClickListener(this));
        }
    }
}
