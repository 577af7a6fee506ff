/*
 * Finishes a successful direct activation: hides loading, shows the success toast, clears the
 * recent LID list, cancels notification 4, then closes the screen.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.NotificationHelper;

final class OnboardingDirectSuccessRunnable implements Runnable {
	final OnboardingDirectActivity activity;

	OnboardingDirectSuccessRunnable(OnboardingDirectActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.hideLoading();
		this.activity.showToastMessage(this.activity.getString(R.string.device_activate_succ));
		CoreService.getRecentLids().clear();
		NotificationHelper.getInstance().cancelNotification(4);
		this.activity.finish();
	}
}
