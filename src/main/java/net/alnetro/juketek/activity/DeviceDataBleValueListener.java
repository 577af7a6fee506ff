/*
 * Passes each BLE characteristic value update, with the device address, the service UUID and the
 * characteristic UUID, unchanged to DeviceDataActivity.onBleValueChanged.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.BleValueUpdatedListener;

final class DeviceDataBleValueListener
    implements BleValueUpdatedListener
{

    final DeviceDataActivity activity;

    DeviceDataBleValueListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void onBleValueUpdated(String address, String serviceUuid, String characteristicUuid, String value)
    {
        activity.onBleValueChanged(address, serviceUuid, characteristicUuid, value);
    }
}
