package net.alnetro.juketek.activity;

/**
 * Runnable wrapper so a device refresh can be posted or scheduled.
 */
final class DeviceDataUpdateTask
        implements Runnable
{
    final DeviceDataActivity activity;

    DeviceDataUpdateTask(DeviceDataActivity deviceDataactivity)
    {
        activity = deviceDataactivity;
    }

    public final void run()
    {
        activity.refreshDevice();
    }
}
