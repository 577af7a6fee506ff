/*
 * Long-pressing a device cell stores that device as the activity's pending device and shows a tip
 * asking to remove it from favorites, with the device's display name filled into the message.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.R;

final class DevicesItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DevicesActivity activity;

    DevicesItemLongClickListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.gridAdapter.isManagerSlot(position)) {
            activity.pendingDevice = activity.gridAdapter.getRosterItem(position);
            String message = String.format(activity.getString(R.string.remove_from_favorite), activity.pendingDevice.displayName);
            activity.showTipText(message);
        }
        // True is returned for every position, manager slot included, so each long press counts as
        // handled.
        return true;
    }
}
