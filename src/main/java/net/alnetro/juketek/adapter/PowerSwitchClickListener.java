/*
 * Power switch click handler for a device row. It starts the owning adapter's SetPowerTask for the
 * captured device, passing the row's switch image from the holder captured at bind time.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.bean.RosterItemDB;

final class PowerSwitchClickListener implements View.OnClickListener {
    final JukeDeviceListAdapter owner;
    final RosterItemDB device;
    final JukeDeviceListAdapter.ViewHolder holder;

    PowerSwitchClickListener(JukeDeviceListAdapter owner, RosterItemDB device, JukeDeviceListAdapter.ViewHolder holder){
        this.owner = owner;
        this.device = device;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        owner.new SetPowerTask(device, holder.switchImage).startLoading();
    }
}
