/*
 * Forwards SDK onboarding events to OnboardingDirectActivity: device info goes to
 * handleDeviceInfo, errors to showErrorState, both send steps to showSendProgress and reconnect
 * requests to showReconnectWifiTip.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.OnBoardingListener;
import net.alnetro.linkus.sdk.onboarding.OnboardingManager;

final class OnboardingDirectBoardingListener extends OnBoardingListener {
	final OnboardingDirectActivity activity;

	OnboardingDirectBoardingListener(OnboardingDirectActivity activity) {
		this.activity = activity;
	}

	public final void onBoardingSuccess(DeviceQrInfo info) {
		this.activity.handleDeviceInfo(info);
	}

	public final void onBoardingError(OnboardingManager.ErrorCode code) {
		this.activity.showErrorState();
	}

	public final void onBoardingTimeout() {
	}

	public final void onWaitingReconnectWiFi() {
		this.activity.showReconnectWifiTip();
	}

	public final void onSendDeviceSearchData() {
		this.activity.showSendProgress();
	}

	public final void onSendDeviceConfirmData() {
		this.activity.showSendProgress();
	}

	public void onWaitingReconnectWiFi(String ssid) {
		// The SSID variant runs the base behavior first, then stores the network name in
		// reconnectWifiName before showing the tip.
		super.onWaitingReconnectWiFi(ssid);
		this.activity.reconnectWifiName = ssid;
		this.activity.showReconnectWifiTip();
	}

	@Override
	public void onBoardingSuccess(String json) {
		// JSON results are parsed into a DeviceQrInfo, so both success paths share
		// handleDeviceInfo.
		DeviceQrInfo qrInfo = DeviceQrInfo.parseWithJson(json);
		this.activity.handleDeviceInfo(qrInfo);
	}
}
