package net.alnetro.linkus.sdk.onboarding;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi state, read from {@link WifiManager}.
 */
public class WifiHelper {
	private final WifiManager wifiManager;

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo info() {
		// Wi-Fi switched off counts as not connected: null here, whatever getConnectionInfo would
		// report.
		return wifiManager == null || !wifiManager.isWifiEnabled() ? null : wifiManager.getConnectionInfo();
	}

	/** The current network's name without quotes; null when the phone is not on Wi-Fi. */
	public String getSSID() {
		WifiInfo info = info();
		String ssid = info == null ? null : info.getSSID();
		// UNKNOWN_SSID is the placeholder WifiInfo gives when no network name is known, so it
		// counts as not connected.
		if (ssid == null || ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		// The length check keeps a lone quote from reaching substring(1, 0), which throws;
		// "\"Home\"" becomes "Home".
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The access point's MAC ("aa:bb:cc:dd:ee:ff"); null when the phone is not on Wi-Fi. */
	public String getBSSID() {
		WifiInfo info = info();
		// Null in exactly the cases where getSSID is null.
		return info == null || getSSID() == null ? null : info.getBSSID();
	}

	/** The phone's IPv4 address, little-endian as WifiInfo gives it (low byte = first octet). */
	public int getIPAddress() {
		WifiInfo info = info();
		return info == null ? 0 : info.getIpAddress();
	}

	public boolean getSSIDIsHidden() {
		WifiInfo info = info();
		return info != null && info.getHiddenSSID();
	}

	/** The saved configuration of the network with this name, or null. */
	public WifiConfiguration getWifiConfiguration(String ssid) {
		List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved SSIDs may be quoted, so "Home" matches both Home and "\"Home\"".
				if (config.SSID != null && (config.SSID.equals(ssid) || config.SSID.equals("\"" + ssid + "\""))) {
					return config;
				}
			}
		}
		return null;
	}

	/** The results of the last scan; never null. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	public void startScan() {
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			wifiManager.startScan();
		}
	}

	public String getMacAddress() {
		// Unlike info(), this reads even while Wi-Fi is off.
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
