/*
 * On success the result is ignored, and HomeUiUpdateRunnable is posted to the UI thread, where it
 * refreshes the device title.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class HomeSuccessListener implements SuccessListener {
    final HomeActivity activity;

    HomeSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new HomeUiUpdateRunnable(this));
    }
}
