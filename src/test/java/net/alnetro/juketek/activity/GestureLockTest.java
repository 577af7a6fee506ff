/*
 * Drives the gesture-lock screens through Robolectric: draw turns a list of cell indices into one
 * touch gesture on a pattern view, and answer hands a started screen's result back to the screen
 * that asked for it. Each test stores or draws a pattern, then checks GesturePassword, ViewHelper
 * and AccountManager state along with the texts and results the screens show. The tests bear out
 * that a stored pattern is the digit string of its cells in drawing order: saveLockPattern("3456")
 * is opened by drawing cells 3, 4, 5, 6.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.view.GesturePassword;
import net.alnetro.linkus.helper.view.ViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock (unlock; set up / change / turn off). */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/**
	 * Runs before every test, so each one begins with a new account logged in against the cloud
	 * TestHost points at; the forgotten-gesture test relies on this to log out and back in.
	 */
	@Before
	public void logIn() {
		SessionTest.newAccountLoggedIn(TestHost.pointAtCloud());
	}

	/** Draws the cells (row * 3 + column) on the pattern view with one finger. */
	static void draw(Activity a, int viewId, int... cells) {
		View v = a.findViewById(viewId);
		long t = SystemClock.uptimeMillis();
		// The loop runs cells.length + 1 times: the first event is the touch down, the middle ones
		// are moves and the extra last one lifts the finger, so four cells give five events (down
		// 0, move 1, move 2, move 5, up 5).
		for (int i = 0; i <= cells.length; i++) {
			// Clamping the index makes the lifting event land on the last cell again; cells must
			// not be empty, since Math.min(0, -1) would index -1.
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Aims at the centre of a cell in a 3 by 3 grid scaled to the view: cell 5 is column
			// 2, row 1, so x is 2.5 / 3 of the width and y is 1.5 / 3 of the height.
			float x = (c % 3 + 0.5f) * v.getWidth() / 3, y = (c / 3 + 0.5f) * v.getHeight() / 3;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen that {@code from} started, after handing its request back with the given result. */
	private static void answer(Activity from, int result) {
		// getNextStartedActivityForResult takes the request off the shadow's queue, unlike the
		// peek used to build the child screen, so each request is answered once and in order.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, result, null);
	}

	@Test
	public void gestureLockIsSetUpChangedAndTurnedOff() {
		GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
		View toggle = manage.findViewById(R.id.gesture_based_unlocking_tbtn);
		toggle.performClick();
		Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class,
				shadowOf(manage).peekNextStartedActivityForResult().intent).setup().get();
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		// Drawing the same four cells twice records and confirms the pattern; the OK result still
		// has to reach the manage screen through answer before the lock counts as enabled.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		answer(manage, Activity.RESULT_OK);
		assertTrue(GesturePassword.isEnabled());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.modify_gesture_password_layout).getVisibility());

		// Change: the old pattern first, then a new one twice.
		manage.findViewById(R.id.modify_gesture_password_layout).performClick();
		Activity unlock = TestHost.follow(manage);
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
		Activity create2 = TestHost.follow(unlock);
		draw(create2, R.id.gesturepwd_create_lockview, 6, 7, 8, 5);
		draw(create2, R.id.gesturepwd_create_lockview, 6, 7, 8, 5);
		assertTrue(ViewHelper.getInstance().checkPattern("6785"));

		// Turn off: the pattern confirms it, and the rows go with the stored pattern.
		toggle.performClick();
		// With the lock on, the same toggle starts the unlock screen instead of the create screen,
		// and its OK result is what turns the lock off.
		Activity close = Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
				shadowOf(manage).peekNextStartedActivityForResult().intent).setup().get();
		draw(close, R.id.gesturepwd_unlock_lockview, 6, 7, 8, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
		answer(manage, Activity.RESULT_OK);
		assertFalse(GesturePassword.isEnabled());
		assertEquals(View.GONE, manage.findViewById(R.id.modify_gesture_password_layout).getVisibility());
	}

	@Test
	public void forgottenGestureIsGoneAtTheNextLogin() {
		LinkusApplication.getInstance().getViewHelper().saveLockPattern("3456");
		GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
		// Confirming the forgotten-gesture dialog logs the account out, and the check after the
		// next login shows the stored pattern does not come back.
		manage.findViewById(R.id.fogot_gesture_password_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		assertFalse(LinkusApplication.isLogined());
		SessionTest.logIn(LinkusApplication.getCurrentUser().username, "secret1");
		assertFalse(GesturePassword.isEnabled());
	}

	@Test
	public void aShortPatternAndAMismatchedConfirmationAreRefused() {
		Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		// Three cells are refused as too short; the next four-cell drawing becomes the first
		// recording, and a confirmation differing only in its last cell is refused.
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2);
		assertEquals(create.getString(R.string.lockpattern_recording_too_short), text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 5);
		assertEquals(create.getString(R.string.lockpattern_need_to_confirm), text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 7);
		assertEquals(create.getString(R.string.lockpattern_confirm_wrong), text(create, R.id.gesturepwd_create_text));
		create.findViewById(R.id.reset_btn).performClick();
		assertEquals(create.getString(R.string.plz_draw_the_gesture_password), text(create, R.id.gesturepwd_create_text));
		assertFalse(create.isFinishing());
		assertFalse(GesturePassword.isEnabled());
	}

	@Test
	public void theLockAppearsOnResumeAndTheRightPatternOpensIt() {
		LinkusApplication.getInstance().getViewHelper().saveLockPattern("3456");
		// With CoreService marked initialized and a pattern stored, resuming an ordinary screen
		// such as HelpActivity starts the unlock screen that TestHost.follow picks up.
		CoreService.setInitialized(true);
		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Activity unlock = TestHost.follow(screen);
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 3);
		// One miss formats the wrong-pattern message with 4 and counts one failed attempt; the
		// next test shows five misses lock the view.
		assertEquals(String.format(unlock.getString(R.string.gesture_password_wrong), 4), text(unlock, R.id.gesturepwd_unlock_text));
		assertEquals(1, AccountManager.getInstance().getFailedPatternAttempts());
		draw(unlock, R.id.gesturepwd_unlock_lockview, 3, 4, 5, 6);
		assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
		assertTrue(unlock.isFinishing());
		assertEquals(0, AccountManager.getInstance().getFailedPatternAttempts());
	}

	@Test
	public void fiveWrongPatternsLockTheViewAndLogOut() {
		LinkusApplication.getInstance().getViewHelper().saveLockPattern("3456");
		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		for (int i = 0; i < 5; i++) {
			draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 3);
		}
		waitFor(() -> true, "the lockout's first tick");
		// Five misses in a row, with no success between them, bring all of these: the disabled
		// view, the try-again text, the toast, the logout and the login screen.
		assertFalse(unlock.lockPatternView.isEnabled());
		assertTrue(text(unlock, R.id.gesturepwd_unlock_text).endsWith(unlock.getString(R.string.try_again_after)));
		assertEquals(unlock.getString(R.string.gesture_password_missed_over_times), ShadowToast.getTextOfLatestToast());
		assertFalse(LinkusApplication.isLogined());
		assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}
}
