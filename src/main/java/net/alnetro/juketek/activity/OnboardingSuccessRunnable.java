/*
 * Completes a successful activation: hides loading, re-enables the activate button, shows a
 * success toast, clears the recent LID list and cancels notification 4 before the activity
 * finishes.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.NotificationHelper;

final class OnboardingSuccessRunnable implements Runnable {
    final OnboardingActivity activity;

    OnboardingSuccessRunnable(OnboardingActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	this.activity.hideLoading();
	this.activity.activateButton.setEnabled(true);
	this.activity.showToastMessage(this.activity
		.getString(R.string.device_activate_succ));
	CoreService.getRecentLids().clear();
	NotificationHelper.getInstance().cancelNotification(4);
	this.activity.finish();
    }
}
