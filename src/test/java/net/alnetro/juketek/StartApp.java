/*
 * Drives the app from its launcher activity through up to five screen hand-overs and prints the
 * screen it ends on. On each hop it first runs the services the last screen asked for. It then
 * waits out the splash, or fills the login form when start.user is set, and builds the activity
 * the current screen started. The loop stops early once a screen starts nothing. After a settle
 * period it prints the view tree of the final screen, and of a dialog owned by that screen, then
 * draws the screen into a PNG. The services map and the starts counter are shared by every
 * startServices call, so each service is created once.
 */
package net.alnetro.juketek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.alnetro.juketek.activity.LoginActivity;
import net.alnetro.juketek.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Cloud;

/**
 * Not a test: starts the stand-in cloud and the app the way the launcher would, follows the splash
 * and prints the screen reached. mvn -q test -Dtest=StartApp [-Dstart.user=13900000000
 * -Dstart.password=secret1] (the account is made on the stand-in, then logged in through the
 * login screen). Screenshot: target/screenshots/start.png (-Dstart.screenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Cloud cloud = TestHost.pointAtCloud();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== stand-in: xmpp " + cloud.xmppHost() + ", http " + cloud.httpBaseUrl());
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== launcher intent: " + next);
		// The class comes from the launcher intent's component; asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, next).setup().get();
		String user = System.getProperty("start.user");
		// At most five hand-overs are followed; after a fifth successful hop the loop ends with
		// activity set to the last screen built.
		for (int hop = 0; hop < 5; hop++) {
			// Services started by the screen before are created and started here, before the
			// current screen is inspected, as they would already be running on a device.
			startServices(app);
			// A fixed copy of activity is taken, because the lambdas below need an effectively
			// final variable while activity is reassigned.
			Activity current = activity;
			if (current instanceof SplashActivity) {
				// the splash hands over after its 2 s timer
				TestHost.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, "the splash");
			} else if (user != null && current instanceof LoginActivity) {
				String password = System.getProperty("start.password", "secret1");
				// The account is added to the cloud's state before logging in; the third argument
				// is null for a name with "@" and otherwise the name itself.
				cloud.state.addAccount(user, password, user.contains("@") ? null : user);
				TestHost.type(current, R.id.username, user);
				TestHost.type(current, R.id.password, password);
				current.findViewById(R.id.login_btn).performClick();
				TestHost.waitFor(() -> current.isFinishing(), "the login");
				// Cleared so that a second visit to the login screen is not filled in again.
				user = null;
			}
			activity = TestHost.follow(current);
			// follow returns null when the current screen started nothing; that screen is then the
			// one reported.
			if (activity == null) {
				activity = current;
				break;
			}
			System.out.println("== " + current.getClass().getSimpleName() + " -> " + activity.getClass().getSimpleName());
		}
		// Services the final screen started are run too, so their work is part of the settled
		// screen.
		startServices(app);
		// lets the screen's background loads come back
		long end = System.currentTimeMillis() + 1500;
		// waitFor keeps idling the main looper until the 1.5 s pass, which is well inside its own
		// 15 s limit.
		TestHost.waitFor(() -> System.currentTimeMillis() > end, "the screen to settle");
		System.out.println("== screen of " + activity.getClass().getSimpleName() + ":");
		dump(activity.getWindow().getDecorView(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may belong to an earlier screen; its context can be a chain of
		// wrappers, which the loop unwraps until it reaches an Activity.
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// When there is no dialog, owner is null and cannot equal activity, so dialog.isShowing is
		// never reached on null.
		if (owner == activity && dialog.isShowing()) {
			System.out.println("== dialog on top:");
			dump(dialog.getWindow().getDecorView(), 0);
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup(); Bitmap.createBitmap
		// rejects a zero width or height.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File(System.getProperty("start.screenshot", "target/screenshots/start.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("== screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Keyed by service class name, so a service started again reuses its created controller.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The start id handed to startCommand counts up across all services: 1 for the first start, 2
	 * for the next.
	 */
	private static int starts;

	/** Runs the services that were started, as Android would: created once, then told each start. */
	private static void startServices(Application app) throws Exception {
		Intent started;
		// Drains every service intent queued on the application since the last call.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
			}
			services.get(name).startCommand(0, ++starts);
		}
	}

	/**
	 * Prints one line per visible view, indented by two spaces per depth; an invisible or gone
	 * view is skipped together with its subtree.
	 */
	private static void dump(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				// Gives the id's entry name as written in the resources, such as login_btn for
				// R.id.login_btn.
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Resources.NotFoundException ignored) {
				// an id made at run time
			}
		}
		if (v instanceof TextView) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.isClickable()) {
			sb.append(" [clickable]");
		}
		System.out.println(sb);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), depth + 1);
			}
		}
	}
}
