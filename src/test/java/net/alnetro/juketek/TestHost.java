package net.alnetro.juketek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import net.alnetro.juketek.cloud.api.ApiBase;
import net.alnetro.juketek.util.AppConstants;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import standin.Cloud;

/** The host's part for tests and StartApp: the stand-in cloud, the main looper, started screens. */
public final class TestHost {
	/**
	 * Counts across every test of the process, so numbers are not reused.
	 */
	private static int seq;

	/**
	 * Points the app at the stand-in as SwitchEnvironmentActivity and SplashActivity do. A test's
	 * process lives on into the next test (statics, the XMPP connection), so a session left by
	 * the one before is logged out first.
	 */
	public static Cloud pointAtCloud() {
		if (LinkusApplication.isLogined()) {
			LinkusApplication.getInstance().logout(null);
		}
		// Waits even when nothing was logged out here, so a session still closing from the test
		// before is also awaited.
		waitFor(() -> !ManagerFactory.getConnectionManager().isLogin(), "the last session to close");
		Cloud cloud = Cloud.get();
		Application app = RuntimeEnvironment.getApplication();
		// A background task of the test before can reach a provider between two tests, when
		// Robolectric makes it without an application; such a provider is made again here.
		try {
			// GET_PROVIDERS is needed, or providers is not filled in.
			for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PROVIDERS).providers) {
				ContentProvider made = ShadowContentResolver.getProvider(Uri.parse("content://" + p.authority));
				// A provider with no context was made without an application.
				if (made == null || made.getContext() == null) {
					Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
				}
			}
			// The download engine's notifier and FileProvider keep the folders of the first
			// application they met; they are given this one's.
			((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
			ReflectionHelpers.setField(ReflectionHelpers.getStaticField(
					Class.forName("net.alnetro.linkus.helper.download.DownloadManager"), "instance"), "context", app);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// commit rather than apply, so the values are stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(AppConstants.xmppServerKeyName, cloud.xmppHost())
				.putString(AppConstants.httpServerKeyName, cloud.httpBaseUrl()).commit();
		// Preferences, ManagerFactory and ApiBase all get the same addresses.
		ManagerFactory.setEnvironment(cloud.xmppHost(), cloud.httpBaseUrl());
		ApiBase.baseUrl = cloud.httpBaseUrl();
		// cloudUrl has no setting (README, "Wire formats").
		ApiBase.cloudUrl = cloud.httpBaseUrl();
		return cloud;
	}

	/** A fresh mobile number, also usable as an account name. */
	public static String newMobile() {
		// seq 1 gives "13900000001" (11 digits). Past 9999 the number grows longer.
		return String.format("1390000%04d", ++seq);
	}

	/** Idles the main looper until the condition holds (background loaders post back to it). */
	public static void waitFor(BooleanSupplier done, String what) {
		// Fails after 15 s instead of hanging the run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what background work posted to the main thread; results only land after an
			// idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Gives background threads 20 ms to progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen of the app started (system requests such as permission prompts are passed over). */
	public static Intent nextStarted(Activity from) {
		Intent next;
		// Intents without a component, such as permission prompts, are dropped; the empty body
		// only loops.
		while ((next = shadowOf(from).getNextStartedActivity()) != null && next.getComponent() == null) {
			// not a screen of the app
		}
		return next;
	}

	/** Builds and resumes the activity that {@code from} started next, as Android would. */
	public static Activity follow(Activity from) {
		Intent next = nextStarted(from);
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The laid-out row of a list. */
	public static View row(ListView list, int position) {
		// The list has no window in tests, so it is measured and laid out at a fixed 480 × 800 to
		// get rows. A position off that screen gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs code that ends with System.exit and returns the exit status it asked for. */
	@SuppressWarnings("removal")
	public static int exitStatusOf(Runnable code) {
		// MIN_VALUE marks that no exit was asked for.
		final int[] status = {Integer.MIN_VALUE};
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}

			// Every other check passes, so the code under run and the restore below are not
			// blocked.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			code.run();
		} catch (SecurityException e) {
			// the exit
		} finally {
			// Put back even on failure, so later code can exit for real.
			System.setSecurityManager(previous);
		}
		return status[0];
	}
}
