/*
 * Handles gestures drawn on the unlock screen. If the screen was opened to modify the gesture, a
 * correct pattern continues to creating a new one; otherwise it returns a success result and
 * resets the stored failure count. A wrong pattern raises the activity's failure count and stores
 * it. Before the fifth failure it shows how many tries remain and schedules a clear of the
 * pattern; at the fifth it locks the view and logs the user out.
 */
package net.alnetro.juketek.activity;

import java.util.List;

import android.app.Activity;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.view.LockPatternUtils;
import net.alnetro.linkus.helper.view.LockPatternView;

/**
 * 手势解锁图案视图操作监听器
 * 
 */
final class GesturePatternListener implements LockPatternView.OnPatternListener {

	final UnlockGesturePasswordActivity activity;

	GesturePatternListener(UnlockGesturePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPatternStart() {
		// Cancels a pending pattern clear so it cannot fire while the user is drawing.
		activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
	}

	@Override
	public final void onPatternCleared() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
	}

	@Override
	public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A null pattern is ignored, so it neither refreshes the activity time nor counts as a
		// failure.
		if (pattern == null) {
			return;
		}
		// Any detected pattern, right or wrong, counts as user activity.
		LinkusApplication.getInstance().refreshActiveTime();
		if (LockPatternUtils.checkPattern(pattern)) {
			activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

			if ("net.alnetro.linkus.MODIFY_GESTURE".equals(activity.getIntent().getAction())) {
				activity.openActivityForResult(CreateGesturePasswordActivity.class);
				activity.finish();
			} else {
				// 密码正确，返回成功结果并关闭页面
				AccountManager.getInstance().setFailedPatternAttempts(0);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

		} else {
			activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			activity.failedAttempts++;
			AccountManager.getInstance().setFailedPatternAttempts(activity.failedAttempts);
			// Five failures are allowed. After 3 failures this is 2, which is shown in the hint;
			// at 5 it is 0 and triggers logout; beyond 5 it goes negative and nothing further
			// happens.
			int remainingAttempts = 5 - activity.failedAttempts;
			if (remainingAttempts >= 0) {
				if (remainingAttempts == 0) {
					// 密码连续错误次数达上限，则退出登出，强制到登录页面登录
					activity.showToast(R.string.gesture_password_missed_over_times);
					// 密码失败次数置0
					AccountManager.getInstance().setFailedPatternAttempts(0);
					// Locks the pattern view while the logout leaves the screen.
					activity.lockoutRunnable.run();
					activity.logoutAndLogin();
				} else {
					activity.hintText.setText(String.format(activity.getString(R.string.gesture_password_wrong),
							remainingAttempts));
					activity.hintText.setTextColor(activity.getResources().getColor(R.color.red));
					activity.hintText.startAnimation(activity.shakeAnimation);
					// Clears the wrong pattern 2 seconds after the message is shown.
					activity.lockPatternView.postDelayed(activity.clearPatternRunnable, 2000L);
				}
			}
		}
	}

}
