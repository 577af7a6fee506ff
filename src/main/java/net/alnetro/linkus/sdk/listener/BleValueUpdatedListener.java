package net.alnetro.linkus.sdk.listener;

/** A characteristic value read from a Bluetooth LE device, base64-encoded. */
public interface BleValueUpdatedListener {
	/**
	 * Called only for successful reads; a null value arrives as "".
	 */
	void onBleValueUpdated(String lid, String serviceUuid, String characteristicUuid, String value);
}
