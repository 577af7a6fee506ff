/*
 * Countdown that runs while gesture input is locked out. Each tick shows the seconds left in the
 * hint text; when it ends, the pattern view is re-enabled and the activity resets its state.
 */
package net.alnetro.juketek.activity;

import android.os.CountDownTimer;

import net.alnetro.juketek.R;

/**
 * 手势解锁不可用时间计时器
 *
 */
final class GestureLockoutTimer extends CountDownTimer {

	final GestureLockoutRunnable outer;

	GestureLockoutTimer(GestureLockoutRunnable outer) {
		super(30001L, 1000L);
		this.outer = outer;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Example: with 5400 ms left this gives 5 - 1 = 4 seconds shown; once the value reaches 0,
		// the hint reverts to the drawing instructions in white.
		int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
		if (secondsRemaining > 0) {
			outer.activity.hintText.setText(secondsRemaining + outer.activity.getString(R.string.try_again_after));
		} else {
			outer.activity.hintText.setText(R.string.lockscreen_pattern_instructions);
			outer.activity.hintText.setTextColor(outer.activity.getResources().getColor(R.color.white));
		}
	}

	@Override
	public final void onFinish() {
		outer.activity.lockPatternView.setEnabled(true);
		outer.activity.resetAfterLockout();
	}

}
