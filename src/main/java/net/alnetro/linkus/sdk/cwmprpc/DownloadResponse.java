package net.alnetro.linkus.sdk.cwmprpc;

/**
 * Where a device's firmware update stands: status 9801 downloading, 9802 upgrading, 0 done and
 * 9800 failed for its own firmware; 19801, 19802, 10000 and 19800 for a slave device's. progress
 * is in percent.
 */
public class DownloadResponse {
	public int status;
	public int progress;

	public String toXML() {
		// Status 9801 and progress 40 give <Status>9801</Status><Progress>40</Progress>.
		return CwmprpcIQ.open("DownloadResponse") + "<Status>" + status + "</Status><Progress>" + progress
				+ "</Progress></DownloadResponse>";
	}
}
