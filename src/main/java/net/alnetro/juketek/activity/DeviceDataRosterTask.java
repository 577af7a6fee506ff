package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;

/**
 * Applies a roster update: renames the device in the title and replaces the stored device.
 */
final class DeviceDataRosterTask
        implements Runnable
{
    final DeviceDataActivity.RosterObserver holder;
    final RosterItemDB item;

    DeviceDataRosterTask(DeviceDataActivity.RosterObserver rosterobserver, RosterItemDB rosteritemdb)
    {
        holder = rosterobserver;
        item = rosteritemdb;
    }

    public final void run()
    {
        String s = holder.activity.titleView.getText().toString();
        if(s != null)
        {
            // Replaces the old display name with the new one, so the name must be swapped before
            // device is reassigned.
            s = s.replace(holder.activity.device.displayName, item.displayName);
            holder.activity.setTitleText(s);
            holder.activity.device = item;
        }
    }
}
