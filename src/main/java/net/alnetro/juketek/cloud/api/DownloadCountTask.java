/*
 * Runnable that posts one skin version id, as a quoted JSON string, to update_downloads;
 * DeviceApi.reportDownload submits it to TaskEngine. A LinkusException from the request is logged
 * through DeviceApi's logger and then dropped.
 */
package net.alnetro.juketek.cloud.api;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.http.RequestParameters;

final class DownloadCountTask implements Runnable {
	
	final DeviceApi api;
	final long skinVersionId;

	DownloadCountTask(DeviceApi api, long skinVersionId) {
		super();
		this.api = api;
		this.skinVersionId = skinVersionId;
	}

	@Override
	public final void run() {
		// 设置请求参数
		try {
			RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

			String body = "{\"skin_version_id\":\"" + skinVersionId + "\"}";
	
			// 请求
			HttpManagerImpl.getInstance().postJson(DeviceApi.deviceSkinUrl + "update_downloads", requestParams, body);
		} catch (LinkusException e) {
			DeviceApi.logger.e(e);
		}
	}
}
