/*
 * Opens the tapped device's data in HomeTabActivity through the adapter's context, which must be a
 * BaseActivity.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.HomeTabActivity;
import net.alnetro.juketek.bean.RosterItemDB;

final class JukeDeviceItemClickListener implements View.OnClickListener {
    final JukeDeviceListAdapter owner;
    final int position;

    JukeDeviceItemClickListener(JukeDeviceListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position is fixed when the row is bound, so it has to still match the adapter's list
        // when the tap arrives.
        RosterItemDB device = this.owner.devices.get(position);
        BaseActivity activity = (BaseActivity) this.owner.context;
        activity.openDeviceData(device, HomeTabActivity.class);
    }
}
