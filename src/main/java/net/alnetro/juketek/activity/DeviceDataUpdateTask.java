/*
 * Calls refreshDevice on the data activity when run.
 */
package net.alnetro.juketek.activity;

final class DeviceDataUpdateTask
        implements Runnable
{
    final DeviceDataActivity activity;

    DeviceDataUpdateTask(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.refreshDevice();
    }
}
