/*
 * Routes a tap on the devices grid: the manager slot opens the add-favorite screen for a result,
 * and any other cell opens that device's data screen.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.bean.RosterItemDB;

final class DevicesItemClickListener implements AdapterView.OnItemClickListener {
    private final DevicesActivity activity;

    DevicesItemClickListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.gridAdapter.isManagerSlot(position)) {
            if (activity != null) {
                // The add-favorite screen is started with request code 30, so any result handling
                // for it has to match on that number.
                activity.startActivityForResultWithAnim(new Intent(activity, AddFavoriteActivity.class), 30);
            }
        } else {
            RosterItemDB item = activity.gridAdapter.getRosterItem(position);
            activity.openDeviceData(item, DevicesActivity.class);
        }
    }
}
