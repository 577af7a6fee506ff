/*
 * Asks the cloud device API for device QR info matching the given parameters and hands each result
 * to the direct-onboarding activity.
 */
package net.alnetro.juketek.activity;

import java.util.List;

import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.cloud.api.DeviceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

final class OnboardingDirectQueryTask implements Runnable {
    final OnboardingDirectActivity activity;
    final QueryDeviceQrInfoParams params;

    OnboardingDirectQueryTask(OnboardingDirectActivity activity,
	    QueryDeviceQrInfoParams params) {
	this.activity = activity;
	this.params = params;
    }

    public final void run() {
	try {
	    DeviceApi api = ServiceLocator.getDeviceApi();
	    // The query runs on whichever thread runs this Runnable; each returned entry gets its own
	    // handleDeviceInfo call, and an empty list calls nothing.
	    List<DeviceQrInfo> list = api.queryDeviceQrInfo(this.params);
	    for (DeviceQrInfo info : list) {
		this.activity.handleDeviceInfo(info);
	    }
	} catch (LinkusException e) {
	    // A LinkusException is only printed, so the activity receives neither a result nor an
	    // error.
	    e.printStackTrace();
	}
    }
}
