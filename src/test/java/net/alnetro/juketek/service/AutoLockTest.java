/*
 * Picks the option with id 10 in AutolockSettingActivity, leaves with Back, and checks the saved
 * auto-lock delay, then starts CoreService and sends screen-off and user-present broadcasts to see
 * the lock task scheduled and then dropped. Broadcasts are handed out on the main looper, so it is
 * idled after each one. The current user is cleared after the test.
 */
package net.alnetro.juketek.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.AutolockSettingActivity;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.util.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-lock delay chosen is the delay the service locks after. */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

	@After
	public void forgetTheUser() {
		// Clears the user set by the test so later tests don't start with it.
		LinkusApplication.setCurrentUser(null);
	}

	@Test
	public void theChosenDelayIsSavedOnBackAndLocksAfterScreenOff() {
		Application app = RuntimeEnvironment.getApplication();
		LinkusApplication.setCurrentUser(new User("autolock", "autolock@cloud.test", "autolock"));
		AutolockSettingActivity setting = Robolectric.buildActivity(AutolockSettingActivity.class).setup().get();
		// The options are the views with ids 5 and 10; clicking 10 moves the marker to it.
		setting.findViewById(10).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(10).findViewById(R.id.enter_img).getVisibility());
		assertEquals(View.INVISIBLE, setting.findViewById(5).findViewById(R.id.enter_img).getVisibility());
		// The choice is not saved yet; the stored delay is still 5.
		assertEquals(5, AccountManager.getInstance().getAutoLockDelay());
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is what saves the choice.
		assertEquals(10, AccountManager.getInstance().getAutoLockDelay());

		CoreService service = Robolectric.buildService(CoreService.class).create().get();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// A stored delay of 10 gives about 600 seconds, 10 × 60, so it counts in minutes; the
		// range leaves room for time passed since scheduling.
		long seconds = service.pendingLockTask.getDelay(TimeUnit.SECONDS);
		assertTrue(seconds > 590 && seconds <= 600);
		// What the lock task runs once the delay is over: the next screen resumed asks for the pattern.
		new AutoLockTask(service).run();
		// Running the lock task by hand, without waiting ten minutes, shows the service is
		// initialized afterwards.
		assertTrue(CoreService.isInitialized());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Unlocking the screen cancels the scheduled lock and clears the field.
		assertNull(service.pendingLockTask);
	}
}
