/*
 * Applies an updated roster item to the open data screen's title and device.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;

final class DeviceDataRosterTask
        implements Runnable
{
    final DeviceDataActivity.RosterObserver holder;
    final RosterItemDB item;

    DeviceDataRosterTask(DeviceDataActivity.RosterObserver holder, RosterItemDB item)
    {
        this.holder = holder;
        this.item = item;
    }

    public final void run()
    {
        String title = holder.activity.titleView.getText().toString();
        if(title != null)
        {
            // The old display name must be read before device is replaced. For example, the title
            // Lamp 1 with old name Lamp and new name Desk becomes Desk 1.
            title = title.replace(holder.activity.device.displayName, item.displayName);
            holder.activity.setTitleText(title);
            holder.activity.device = item;
        }
    }
}
