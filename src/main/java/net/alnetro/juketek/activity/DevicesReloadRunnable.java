/*
 * Wraps the devices screen's empty-state refresh in a Runnable; running it does the same as
 * DevicesRefreshRunnable.
 */
package net.alnetro.juketek.activity;

final class DevicesReloadRunnable implements Runnable {
    private final DevicesActivity activity;

    DevicesReloadRunnable(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEmptyState();
    }
}
