/*
 * Sets the home screen's device title to the current user's display name followed by the
 * device_title string; when the title view is null, nothing happens.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;

final class HomeUiUpdateRunnable implements Runnable {
    private final HomeSuccessListener listener;

    HomeUiUpdateRunnable(HomeSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.deviceTitleView != null) {
            listener.activity.deviceTitleView.setText(LinkusApplication.getCurrentUser()
                    .toRosterItemDB().displayName + listener.activity.getString(R.string.device_title));
        }
    }
}
