/*
 * Handles clicks on the home screen: only the add-device button acts, by opening the add-device
 * popup, and every other view id is ignored.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class HomeClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.juke_home_add_device:
                activity.showAddDevicePopup();
                break;
            default:
                break;
        }
    }
}
