package net.alnetro.linkus.sdk.listener;

/** The steps of pairing a Bluetooth LE device. */
public interface BleDevicePairListener {
	/**
	 * The device was found by the scan and a connection is being made.
	 */
	void pairStarted(String lid);

	void connected(String lid);

	/**
	 * Sent after services are discovered and the device is saved.
	 */
	void pairSuccessed(String lid);

	/**
	 * Sent when Bluetooth is off, after 30 s without success, or when the connection drops.
	 */
	void pairFailed();
}
