/*
 * Runs a small state machine over a lock pattern view. updateStage records the stage, cancels any
 * pending clear and sets the view and the message for that stage. The pattern listener and the
 * reset button, both given this activity, drive the moves between stages around chosenPattern.
 * Error stages mark the pattern as wrong and post clearPatternRunnable after two seconds. The
 * confirmed stage encodes chosenPattern with LockPatternUtils and saves it through the
 * application's view helper.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.view.LockPatternUtils;
import net.alnetro.linkus.helper.view.LockPatternView;

/**
 * 设置手势密码: draw a pattern of at least four cells, then draw it again to confirm. The confirmed
 * pattern is stored for the current user and the screen returns RESULT_OK.
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	enum Stage {
		Introduction, ChoiceTooShort, FirstChoiceValid, NeedToConfirm, ConfirmWrong, ChoiceConfirmed
	}

	LockPatternView lockPatternView;
	TextView messageText;
	Stage stage;
	List<LockPatternView.Cell> chosenPattern;
	Runnable clearPatternRunnable = new ClearPatternRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturepassword_create);
		setupTitleBar(R.string.gesture_based_unlocking);
		messageText = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockPatternView.setOnPatternListener(new PatternInputListener(this));
		lockPatternView.setTactileFeedbackEnabled(false);
		findViewById(R.id.reset_btn).setOnClickListener(new RestartStageClickListener(this));
		updateStage(Stage.Introduction);
	}

	void updateStage(Stage stage) {
		this.stage = stage;
		// Removing the pending clear first stops a delayed clear from an earlier error stage from
		// wiping the view after the stage has moved on.
		lockPatternView.removeCallbacks(clearPatternRunnable);
		switch (stage) {
		case Introduction:
			// Dropping the first pattern here means a reset always starts again from the first
			// draw.
			chosenPattern = null;
			lockPatternView.clearPattern();
			messageText.setText(R.string.plz_draw_the_gesture_password);
			break;
		case ChoiceTooShort:
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			messageText.setText(R.string.lockpattern_recording_too_short);
			lockPatternView.postDelayed(clearPatternRunnable, 2000L);
			break;
		case FirstChoiceValid:
			// The first pattern is kept; the next one drawn confirms it.
			updateStage(Stage.NeedToConfirm);
			break;
		case NeedToConfirm:
			lockPatternView.clearPattern();
			messageText.setText(R.string.lockpattern_need_to_confirm);
			break;
		case ConfirmWrong:
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			messageText.setText(R.string.lockpattern_confirm_wrong);
			lockPatternView.postDelayed(clearPatternRunnable, 2000L);
			break;
		case ChoiceConfirmed:
			// Requires chosenPattern to hold the chosen pattern; Introduction sets it to null.
			LinkusApplication.getInstance().getViewHelper().saveLockPattern(LockPatternUtils.patternToString(chosenPattern));
			setResult(RESULT_OK);
			finishWithAnim();
			break;
		}
	}
}
