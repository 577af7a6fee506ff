/*
 * Opens the device screen for one row of a DeviceListAdapter when that row is tapped.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.HomeActivity;

final class ChildClickListener implements View.OnClickListener {
    final DeviceListAdapter owner;

    final int groupIndex;

    final int childIndex;

    ChildClickListener(DeviceListAdapter owner, int groupIndex, int childIndex) {
        this.owner = owner;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    /**
     * The positions are captured when the row is bound, and the item is looked up at tap time. The
     * adapter's context must be a BaseActivity or the cast fails.
     */
    @Override
    public final void onClick(View view) {
        ((BaseActivity)this.owner.context).openDeviceData(this.owner.getChildItem(this.groupIndex, this.childIndex), HomeActivity.class);
    }
}
