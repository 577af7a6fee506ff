/*
 * Wraps the devices screen's empty-state refresh in a Runnable that can be posted and run later.
 */
package net.alnetro.juketek.activity;

final class DevicesRefreshRunnable implements Runnable {
    private final DevicesActivity activity;

    DevicesRefreshRunnable(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEmptyState();
    }
}
