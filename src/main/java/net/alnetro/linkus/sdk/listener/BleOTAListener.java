package net.alnetro.linkus.sdk.listener;

import net.alnetro.linkus.sdk.LinkusException;

/** A firmware update over the air of a Bluetooth LE device: progress in percent, then the outcome. */
public interface BleOTAListener {
	/**
	 * Progress is reported only when the percentage changes; it reaches 100 before this.
	 */
	void onSuccess(String lid);

	/**
	 * The code is -1015 for a transfer or device failure, and -1017 when the image version is
	 * rejected.
	 */
	void onError(String lid, LinkusException e);

	void onProgress(String lid, int progress);
}
