package net.alnetro.linkus.sdk.listener;

import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;

/** Progress and outcome of a device's firmware update; lid is the device's bare JID. */
public interface DeviceFirmwareUpdateListener {
	void onResponse(String lid, DownloadResponse response);
}
