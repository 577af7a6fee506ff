/*
 * On the UI thread, loads the home screen's initial data and then the alarm data, in that order;
 * the alarm loader is static.
 */
package net.alnetro.juketek.activity;

final class HomeInitRunnable implements Runnable {
    private final HomeInitListener listener;

    HomeInitRunnable(HomeInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loadInitialData();
        HomeActivity.loadAlarmData();
    }
}
