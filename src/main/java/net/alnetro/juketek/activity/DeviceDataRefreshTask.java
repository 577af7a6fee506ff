/*
 * Reloads the skin of the activity held by a roster observer when it runs.
 */
package net.alnetro.juketek.activity;

final class DeviceDataRefreshTask
        implements Runnable
{
    final DeviceDataActivity.RosterObserver holder;

    DeviceDataRefreshTask(DeviceDataActivity.RosterObserver holder)
    {
        this.holder = holder;
    }

    public final void run()
    {
        holder.activity.loadSkin();
    }
}
