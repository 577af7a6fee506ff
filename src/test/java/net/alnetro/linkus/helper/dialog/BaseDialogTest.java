/*
 * Shows and dismisses a ConfirmDialog on a bare Activity and checks that a dismiss listener set by
 * the caller is called. Android's Dialog sends its dismiss callback as a message, so the main
 * looper is idled before the check.
 */
package net.alnetro.linkus.helper.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dialog base: a dismiss listener set by the caller hears the dialog close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDialogTest {

	@Test
	public void callersDismissListenerHearsTheDialogClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfirmDialog dialog = new ConfirmDialog(activity, "title", "message", "OK");
		// A one-element array lets the lambda set a flag the test can read.
		boolean[] dismissed = new boolean[1];
		dialog.setOnDismissListener(d -> dismissed[0] = true);
		dialog.show();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dismissed[0]);
	}
}
