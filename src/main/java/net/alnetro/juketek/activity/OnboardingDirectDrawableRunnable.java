/*
 * Sets a step label's left drawable to the activity's circle icon and its right drawable to the
 * check icon, clearing top and bottom.
 */
package net.alnetro.juketek.activity;

import android.widget.TextView;

final class OnboardingDirectDrawableRunnable implements Runnable {
	final OnboardingDirectActivity activity;
	final TextView view;

	OnboardingDirectDrawableRunnable(OnboardingDirectActivity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		this.view.setCompoundDrawables(this.activity.circleIcon, null, this.activity.checkIcon, null);
	}
}
