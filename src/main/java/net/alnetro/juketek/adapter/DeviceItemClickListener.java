/*
 * Row click handler for the roster grid. It opens the device at the position captured at bind time
 * through the adapter's context, targeting HomeTabActivity. That context must be a BaseActivity.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.HomeTabActivity;

final class DeviceItemClickListener implements View.OnClickListener {
    final RosterGridAdapter adapter;
    final int position;

    DeviceItemClickListener(RosterGridAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ((BaseActivity) adapter.context).openDeviceData(adapter.rosterItems.get(position), HomeTabActivity.class);
    }
}
