/*
 * Starts direct onboarding through the SDK's onboarding manager with the password, Wi-Fi name,
 * bssid, IP address and timeout read from the activity when run.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class OnboardingDirectStartRunnable implements Runnable {
    final OnboardingDirectActivity activity;

    OnboardingDirectStartRunnable(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	ManagerFactory.getOnboardingManager().onbdDirectStartV2(
		this.activity.wifiPassword, this.activity.wifiName,
		this.activity.bssid, this.activity.ipAddress,
		this.activity.timeout);
    }
}
