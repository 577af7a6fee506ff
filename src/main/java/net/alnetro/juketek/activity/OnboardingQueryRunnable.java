/*
 * Resets the onboarding progress display and then schedules a device-info query through the
 * activity.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;

final class OnboardingQueryRunnable implements Runnable {

	OnboardingQueryRunnable(OnboardingActivity activity) {
		this.activity = activity;
	}

	final OnboardingActivity activity;

	public final void run() {
		// Both spinners are hidden before progressLayout appears, then the send spinner is shown
		// again, so only the send step is active.
		this.activity.sendInfoLoading.setVisibility(View.GONE);
		this.activity.searchDeviceLoading.setVisibility(View.GONE);
		this.activity.progressLayout.setVisibility(View.VISIBLE);
		this.activity.sendInfoLoading.setVisibility(View.VISIBLE);
		OnboardingActivity.resetStepIcons(this.activity);
		QueryDeviceQrInfoParams params = new QueryDeviceQrInfoParams();
		// The query carries the onboarding start time and a value that createRetrieveMd5 builds
		// from the bssid and IP address.
		params.onboarding_start = this.activity.startTimestamp;
		params.createRetrieveMd5(this.activity.bssid, this.activity.ipAddress);
		OnboardingActivity.scheduleDeviceQuery(this.activity, params);
	}
}
