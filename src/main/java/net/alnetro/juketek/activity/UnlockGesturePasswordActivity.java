/*
 * Shows the gesture pattern lock and adapts to the intent action. onCreate restores the
 * failed-attempt count from AccountManager, attaches GesturePatternListener to the
 * LockPatternView, and applies the stealth-mode setting. With the MODIFY_GESTURE action the screen
 * shows a title bar, navigation and a different hint, and hides the avatar. Otherwise the back
 * button is hidden and the current user's avatar is shown. onKeyDown consumes every key, and back
 * only leaves for the CLOSE_GESTURE or MODIFY_GESTURE actions.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.linkus.helper.view.LockPatternView;

public class UnlockGesturePasswordActivity extends BaseActivity {
	private ImageView avatarView;
	private TextView forgetText;
	/**
	 * The initial zero is replaced in onCreate by the count kept in AccountManager.
	 */
	int failedAttempts = 0;
	private Handler handler = new Handler();

	LockPatternView lockPatternView;

	TextView hintText;
	Animation shakeAnimation;
	CountDownTimer lockoutTimer = null;
	Runnable clearPatternRunnable = new GesturePatternResetRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturepassword_unlock);
		this.failedAttempts = AccountManager.getInstance().getFailedPatternAttempts();
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		// patternListener is a field initializer, so it is already set here even though it is
		// declared further down.
		lockPatternView.setOnPatternListener(this.patternListener);
		lockPatternView.setTactileFeedbackEnabled(false);
		lockPatternView.setInStealthMode(AccountManager.getInstance().isStealthMode());

		hintText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		if ("net.alnetro.linkus.MODIFY_GESTURE".equals(getIntent().getAction())) {
			hintText.setText(R.string.plz_draw_the_gesture_password);
		}

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		forgetText = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		forgetText.setOnClickListener(new LoginOtherUserClickListener(this));

		avatarView = (ImageView) findViewById(R.id.avatar);
		if ("net.alnetro.linkus.MODIFY_GESTURE".equals(getIntent().getAction())) {
			setupTitleBar(R.string.modify_gesture_password);
			findViewById(R.id.navigate_layout).setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.GONE);
		} else {
			hideBackButton();
			AvatarLoader.getInstance().displayAvatar(LinkusApplication.getCurrentUser().toRosterItemDB(), avatarView);
		}
	}

	@Override
	protected final void confirmMessageDialog() {
		// Confirming the message dialog logs the user out and back in.
		logoutAndLogin();
	}

	Runnable lockoutRunnable = new GestureLockoutRunnable(this);

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// lockoutTimer stays null unless a lockout was started, hence the check.
		if (this.lockoutTimer != null) {
			this.lockoutTimer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("net.alnetro.linkus.CLOSE_GESTURE".equals(getIntent().getAction())) {
				// With CLOSE_GESTURE, leaving via back reports RESULT_CANCELED to the caller.
				setResult(RESULT_CANCELED);
				finishWithAnim();
			} else if ("net.alnetro.linkus.MODIFY_GESTURE".equals(getIntent().getAction())) {
				finishWithAnim();
			}
		}
		// Returning false for every key without calling super means back does nothing for any
		// other action, and other keys get no default handling.
		return false;
	}

	protected LockPatternView.OnPatternListener patternListener = new GesturePatternListener(this);

	@Override
	public final void onRetry() {
	}

	/**
	 * Called by GestureLockoutTimer when the lockout ends: the attempts count from zero again.
	 */
	void resetAfterLockout() {
		failedAttempts = 0;
	}

}
