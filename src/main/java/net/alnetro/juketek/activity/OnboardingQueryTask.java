/*
 * Asks the cloud device API for device QR info matching the given parameters and passes each
 * result to onDeviceInfoReceived.
 */
package net.alnetro.juketek.activity;

import java.util.List;

import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.cloud.api.DeviceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

final class OnboardingQueryTask implements Runnable {
	final OnboardingActivity activity;
	final QueryDeviceQrInfoParams params;

	OnboardingQueryTask(OnboardingActivity activity, QueryDeviceQrInfoParams params) {
		this.activity = activity;
		this.params = params;
	}

	public final void run() {
		try {
			DeviceApi api = ServiceLocator.getDeviceApi();
			// The query runs on whichever thread runs this Runnable; an empty list reports
			// nothing.
			List<DeviceQrInfo> list = api.queryDeviceQrInfo(this.params);
			for (DeviceQrInfo info : list) {
				OnboardingActivity.onDeviceInfoReceived(this.activity, info);
			}
		} catch (LinkusException e) {
			// A LinkusException is only printed, so the activity receives neither a result nor an
			// error.
			e.printStackTrace();
		}
	}
}
