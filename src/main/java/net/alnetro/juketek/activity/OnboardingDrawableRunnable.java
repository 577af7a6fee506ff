/*
 * Puts the circle icon on the left and the check icon on the right of a step label in the
 * onboarding screen.
 */
package net.alnetro.juketek.activity;

import android.widget.TextView;

final class OnboardingDrawableRunnable implements Runnable {
	final OnboardingActivity activity;
	final TextView view;

	OnboardingDrawableRunnable(OnboardingActivity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		this.view.setCompoundDrawables(this.activity.circleIcon, null, this.activity.checkIcon, null);
	}
}
