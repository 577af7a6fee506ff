/*
 * Redraws the devices screen in the layout its groupMode flag selects at run time: the grouped
 * list when set, otherwise all devices.
 */
package net.alnetro.juketek.activity;

final class DevicesStateRunnable implements Runnable {
    private final DevicesActivity activity;

    DevicesStateRunnable(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.groupMode) {
            activity.showGroupedList();
        } else {
            activity.showAllDevices();
        }
    }
}
