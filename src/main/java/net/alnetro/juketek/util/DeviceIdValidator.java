package net.alnetro.juketek.util;

/**
 * Checks a scanned device barcode: the device id printed on the device, 15 letters or digits.
 */
public final class DeviceIdValidator {

	public static boolean isValidDeviceId(String deviceId) {
		// matches needs the whole string to fit: exactly 15 ASCII letters or digits.
		return deviceId != null && deviceId.matches("[0-9A-Za-z]{15}");
	}
}
