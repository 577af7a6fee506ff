package net.alnetro.linkus.sdk.onboarding;

/**
 * Events of one onboarding run (see {@link OnboardingManager}). They arrive on the manager's
 * worker thread, never on the UI thread. Every method does nothing unless overridden.
 */
public abstract class OnBoardingListener {

	public OnBoardingListener() {
	}

	public void onBoardingSuccess(DeviceQrInfo info) {
	}

	/** The device's answer as JSON (the fields of {@link DeviceQrInfo}). */
	public void onBoardingSuccess(String json) {
		// This form parses the answer and forwards it, so overriding it bypasses the DeviceQrInfo
		// form. info is null when the answer has no usable LID.
		onBoardingSuccess(DeviceQrInfo.parseWithJson(json));
	}

	public void onBoardingError(OnboardingManager.ErrorCode code) {
	}

	public void onBoardingTimeout() {
	}

	public void onWaitingReconnectWiFi() {
	}

	/** The device took the settings; the phone must now rejoin the network named here. */
	public void onWaitingReconnectWiFi(String ssid) {
	}

	/** The broadcast setup started sending its guide datagrams (the device searches for them). */
	public void onSendDeviceSearchData() {
	}

	/** The broadcast setup started sending the network name and password. */
	public void onSendDeviceConfirmData() {
	}
}
