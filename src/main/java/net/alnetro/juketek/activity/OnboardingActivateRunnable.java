/*
 * Starts device onboarding with the Wi-Fi name and password captured at construction.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.util.AccountManager;

final class OnboardingActivateRunnable implements Runnable {
    final OnboardingActivity activity;
    final String wifiName;
    final String wifiPassword;

    OnboardingActivateRunnable(OnboardingActivity activity, String wifiName,
	    String wifiPassword) {
	this.activity = activity;
	this.wifiName = wifiName;
	this.wifiPassword = wifiPassword;
    }

    public final void run() {
	// The password is saved for this network first; onboarding then begins with the same
	// credentials and the activity's bssid, read when run rather than when built.
	AccountManager.getInstance().saveHomeWifiPassword(this.wifiName,
		this.wifiPassword);
	OnboardingActivity.beginOnboarding(this.activity, this.wifiName, this.wifiPassword,
		this.activity.bssid);
    }
}
