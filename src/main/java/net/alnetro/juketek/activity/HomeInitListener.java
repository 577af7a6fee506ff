/*
 * On init success the result is ignored, and HomeInitRunnable is posted to the UI thread to load
 * the home screen's data.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class HomeInitListener implements SuccessListener {
    final HomeActivity activity;

    HomeInitListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new HomeInitRunnable(this));
    }
}
