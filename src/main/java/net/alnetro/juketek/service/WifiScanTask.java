/*
 * Timer task that starts a Wi-Fi scan and, for each result whose SSID maps to a known device type,
 * records the SSID in recentLids and posts a discovery notification.
 */
package net.alnetro.juketek.service;

import android.net.wifi.ScanResult;

import net.alnetro.juketek.util.AccountManager;

import java.util.TimerTask;

final class WifiScanTask extends TimerTask {
	
	final CoreService service;
	
	WifiScanTask(CoreService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.wifiHelper.startScan();
		for (ScanResult result : service.wifiHelper.getWifiList()) {
			AccountManager.getInstance();
			if (AccountManager.getDeviceTypeByName(result.SSID) != null) {
				CoreService.recentLids.add(result.SSID);
				service.handler.post(new DiscoveryNotifyTask(this));
			}
		}
		
	}
	
}
