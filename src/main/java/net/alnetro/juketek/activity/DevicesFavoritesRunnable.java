/*
 * Wraps the devices screen's favorites refresh in a Runnable so it can be posted and run later.
 */
package net.alnetro.juketek.activity;

final class DevicesFavoritesRunnable implements Runnable {
    private final DevicesActivity activity;

    DevicesFavoritesRunnable(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshFavorites();
    }
}
