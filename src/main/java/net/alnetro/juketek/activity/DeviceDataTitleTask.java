/*
 * Sets the title sent by the page, falling back to the device's display name when that title is
 * null or empty. It does nothing while device is null.
 */
package net.alnetro.juketek.activity;

import android.text.TextUtils;

final class DeviceDataTitleTask
        implements Runnable
{
    final DeviceDataActivity.JsBridge holder;
    final String title;

    DeviceDataTitleTask(DeviceDataActivity.JsBridge holder, String title)
    {
        this.holder = holder;
        this.title = title;
    }

    public final void run()
    {
        if(holder.activity.device != null)
        {
            if(TextUtils.isEmpty(title))
                holder.activity.setTitleText(holder.activity.device.displayName);
            else
                holder.activity.setTitleText(title);
        }
    }
}
