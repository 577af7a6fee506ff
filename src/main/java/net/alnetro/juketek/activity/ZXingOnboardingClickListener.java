/*
 * Switches from the scan screen to the onboarding screen with a slide-left transition, and
 * finishes the scanner so the back key does not return to it.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.R;

/**
 * 跳转到OnboardingActivity的点击事件监听器
 *
 */
final class ZXingOnboardingClickListener implements View.OnClickListener {

	final ZXingCaptureActivity activity;

	ZXingOnboardingClickListener(ZXingCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, OnboardingActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		activity.finish();
	}
}
