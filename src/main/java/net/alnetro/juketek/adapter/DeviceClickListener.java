package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.bean.RosterItemDB;

/**
 * Starts the switch task for this device, passing the row's switch image so the task can update
 * it.
 */
final class DeviceClickListener implements View.OnClickListener {
    final DeviceListAdapter2 owner;
    final RosterItemDB device;
    final net.alnetro.juketek.adapter.DeviceListAdapter2.ViewHolder holder;

    DeviceClickListener(DeviceListAdapter2 owner, RosterItemDB device, net.alnetro.juketek.adapter.DeviceListAdapter2.ViewHolder holder){
        this.owner = owner;
        this.device = device;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        owner.new SetPowerTask(device, holder.switchImage).startLoading();
    }
}
