/*
 * Shows the devices screen's popup menu at its anchor view, building the ListPopup on the first
 * click and reusing that same instance on later clicks.
 */
package net.alnetro.juketek.activity;

import android.view.Gravity;
import android.view.View;

import net.alnetro.juketek.view.popup.ListPopup;

final class DevicesMenuClickListener implements View.OnClickListener {
    private final DevicesActivity activity;

    DevicesMenuClickListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.popupMenu == null) {
            activity.popupMenu = new ListPopup(activity);
        }
        activity.popupMenu.show(activity.anchorView, Gravity.NO_GRAVITY);
    }
}
