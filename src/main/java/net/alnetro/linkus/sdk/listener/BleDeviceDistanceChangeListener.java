package net.alnetro.linkus.sdk.listener;

/** The estimated distance to a Bluetooth LE device, in metres. */
public interface BleDeviceDistanceChangeListener {
	/**
	 * Called about every 2 s for each connected device while listeners exist and no OTA runs.
	 */
	void onBleDistanceChanged(String lid, float distance);
}
