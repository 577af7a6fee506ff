/*
 * Column names of the device info table, with _id inherited from BaseTableColumns. Each value is a
 * public static String so listColumns can collect it.
 */
package net.alnetro.juketek.db.tables;

import java.io.Serializable;

public class DeviceInfoTableColumns extends BaseTableColumns implements Serializable {
	private static final long serialVersionUID = 8947904284136748206L;

	/**
	 * Constant names and stored names differ here; for example, KEY_UID maps to devuuid and
	 * KEY_PASS to devpass, so queries should use the constants.
	 */
	public static final String KEY_UID = "devuuid";
	public static final String KEY_JID = "devjid";
	public static final String KEY_PASS = "devpass";
	public static final String KEY_APSSID = "apssid";
	public static final String KEY_APPASS = "appass";
	public static final String KEY_MODEL_NAME = "modelname";
	public static final String KEY_SOFTWARE_VERSION = "softwareversion";
	public static final String KEY_MANUFACTURER = "manufacturer";
	public static final String KEY_SERIAL_NUMBER = "serialnumber";
	public static final String KEY_QR_CODE = "qrcode";
	public static final String KEY_WEIXIN_QR_CODE = "weixin_qr_code";
	public static final String KEY_MAC_ADDRESS = "mac_address";
	public static final String KEY_CONNECT_WIFI_SSID = "connect_wifi_ssid";
}
