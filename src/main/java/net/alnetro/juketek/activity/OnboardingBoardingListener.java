/*
 * Forwards SDK onboarding events to OnboardingActivity: device info from either success form goes
 * to onDeviceInfoReceived, errors to onActivationTimeout, and both send steps to showInfoSent.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.OnBoardingListener;
import net.alnetro.linkus.sdk.onboarding.OnboardingManager;

final class OnboardingBoardingListener extends OnBoardingListener {
	final OnboardingActivity activity;

	OnboardingBoardingListener(OnboardingActivity activity) {
		this.activity = activity;
	}

	public final void onBoardingSuccess(DeviceQrInfo info) {
		OnboardingActivity.onDeviceInfoReceived(this.activity, info);
	}

	/**
	 * Every error code, whatever its value, is handled as an activation timeout.
	 */
	public final void onBoardingError(OnboardingManager.ErrorCode code) {
		this.activity.onActivationTimeout();
	}

	public final void onBoardingTimeout() {
	}

	public final void onWaitingReconnectWiFi() {
	}

	public final void onSendDeviceSearchData() {
		OnboardingActivity.showInfoSent(this.activity);
	}

	public final void onSendDeviceConfirmData() {
		OnboardingActivity.showInfoSent(this.activity);
	}

	@Override
	public void onBoardingSuccess(String json) {
		// The JSON form is parsed into a DeviceQrInfo first, so both success callbacks reach the
		// activity the same way.
		DeviceQrInfo qrInfo = DeviceQrInfo.parseWithJson(json);
		OnboardingActivity.onDeviceInfoReceived(this.activity, qrInfo);
	}
}
