/*
 * Success callback that ignores its result object and refreshes the data activity's view.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class DeviceDataSuccessListener
    implements SuccessListener
{
    final DeviceDataActivity activity;

    DeviceDataSuccessListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void onSuccess(Object obj)
    {
        activity.refreshView();
    }
}
