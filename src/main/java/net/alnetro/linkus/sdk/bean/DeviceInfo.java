package net.alnetro.linkus.sdk.bean;

/**
 * What a Wi-Fi device reports about itself. upgradeStatus is a DownloadResponse status (9800
 * failed, 9801 downloading, 9802 upgrading; 0 when none is running).
 */
public class DeviceInfo {
	public String manufacturer;
	public String modelname;
	public String serialnumber;
	public String firmwareversion;
	public String mac_address;
	public String connect_wifi_ssid;
	public int upgradeStatus;
	public int upgradeProgress;
}
