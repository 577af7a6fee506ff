/*
 * Passes each BLE distance change, keyed by device id, straight on to the data activity's
 * onDeviceDistanceChanged.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.BleDeviceDistanceChangeListener;

final class DeviceDataDistanceListener
    implements BleDeviceDistanceChangeListener
{
    final DeviceDataActivity activity;

    DeviceDataDistanceListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void onBleDistanceChanged(String lid, float distance)
    {
        activity.onDeviceDistanceChanged(lid, distance);
    }
}
