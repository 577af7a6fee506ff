/*
 * Robolectric tests of the session: launch, login checks, logout, back-key exits, recovery after a
 * dropped connection, forced logout by a second login, server switching and crash logging. The
 * static helpers logIn and newAccountLoggedIn are also used by the other test classes. They type
 * credentials into LoginActivity, wait for it to finish and build the activity it started.
 * Robolectric does not run started services, so tests create CoreService themselves from the
 * recorded start intent when they need it. Process exits are checked through
 * TestHost.exitStatusOf.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.type;
import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.receiver.NetChangeReceiver;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.AppConstants;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.app.CrashHandler;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.http.HttpManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;

/** Launch, log in, log out, exit, forced logout, reconnect, server switch, crash log. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private Cloud cloud;
	private Application app;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
		// The application context, used for recorded service starts, string lookups, preferences
		// and database paths.
		app = RuntimeEnvironment.getApplication();
	}

	/** Logs in through the login screen; returns that screen once it has handed over. */
	private static LoginActivity submitLogin(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, mobile);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn).performClick();
		// The login completes asynchronously; the screen finishing is the sign that it handed
		// over.
		waitFor(login::isFinishing, "login");
		return login;
	}

	/** Logs in through the login screen; returns the home screen. */
	static HomeTabActivity logIn(String mobile, String password) {
		// TestHost.follow builds the activity the login screen started; the cast expects it to be
		// HomeTabActivity.
		return (HomeTabActivity) TestHost.follow(submitLogin(mobile, password));
	}

	static HomeTabActivity newAccountLoggedIn(Cloud cloud) {
		String mobile = TestHost.newMobile();
		// Creates a cloud account with a fresh mobile number and the fixed password "secret1",
		// then logs it in through the screen.
		cloud.state.addAccount(mobile, "secret1", mobile);
		return logIn(mobile, "secret1");
	}

	private static String started(Activity a) {
		Intent next = TestHost.nextStarted(a);
		// TestHost.nextStarted can give null, so this returns null when nothing was started.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void launchGoesFromSplashToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen must start CoreService, then after its timer start LoginActivity and
		// finish.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, "the splash timer");
		assertEquals(LoginActivity.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
		// The city database is copied asynchronously, so its arrival in the databases folder is
		// awaited separately.
		waitFor(() -> app.getDatabasePath("City.db").exists(), "City.db copied");
	}

	@Test
	public void aSplashLeftBeforeItsTimerOpensNoScreen() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash is destroyed before its timer fires; real time then passes and the main
		// looper runs whatever became due, and no screen may be started.
		splash.pause().stop().destroy();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started(splash.get()));
	}

	@Test
	public void loginChecksItsInputAndRefusesAWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Three checks that the screen makes itself, in order: empty account, malformed account,
		// empty password; each toast is read at once and nothing starts.
		type(login, R.id.username, "");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.plz_input_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "not-an-account");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.wrong_format_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, TestHost.newMobile());
		type(login, R.id.password, "");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.plz_input_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// a well-formed login that the cloud refuses
		String mobile = TestHost.newMobile();
		cloud.state.addAccount(mobile, "secret1", mobile);
		type(login, R.id.username, mobile);
		type(login, R.id.password, "wrong1");
		// A well-formed login with the wrong password is refused by the cloud, so the refusal
		// toast is awaited; the user stays logged out and the screen stays open.
		login.findViewById(R.id.login_btn).performClick();
		String expected = login.getString(R.string.wrong_account_or_password);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), "the refusal");
		assertFalse(LinkusApplication.isLogined());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logInReachesHome() {
		HomeTabActivity home = newAccountLoggedIn(cloud);
		assertTrue(LinkusApplication.isLogined());
		// Both the app's own flag and the connection manager must report a login.
		assertTrue(ManagerFactory.getConnectionManager().isLogin());
		assertEquals(LinkusApplication.getCurrentUser().uid + "@" + cloud.state.domain,
				LinkusApplication.getCurrentUser().userBareAddress);
		assertFalse(home.isFinishing());
	}

	@Test
	public void logOutFromTheMeTab() {
		HomeTabActivity home = newAccountLoggedIn(cloud);
		String mobile = LinkusApplication.getCurrentUser().username;
		GridView grid = (GridView) home.findViewById(R.id.grid_setting);
		// Grid entry 8 is logout, confirmed through the dialog's positive button; the login screen
		// starts at once while the connection closes later.
		grid.performItemClick(null, 8, 0);
		home.messageDialog.findViewById(ResourceIds.id.dialog_positivebutton).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		assertFalse(LinkusApplication.isLogined());
		assertTrue(home.isFinishing());
		waitFor(() -> !ManagerFactory.getConnectionManager().isLogin(), "the connection to close");
		// the next login screen offers the account again, without its password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new login screen must pre-fill the last account's name and leave the password empty.
		assertEquals(mobile, ((android.widget.EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void backTwiceLeavesHomeAndBackOnLoginExits() {
		HomeTabActivity home = newAccountLoggedIn(cloud);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts and keeps home open; an immediate second press finishes
		// it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back on the login screen must end the process with status 0, finish the screen and stop
		// CoreService.
		assertEquals(0, TestHost.exitStatusOf(() -> login.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
		assertTrue(login.isFinishing());
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void networkBackRecoversTheLogin() {
		HomeTabActivity home = newAccountLoggedIn(cloud);
		// the line goes down without a word from the server
		cloud.xmpp.drop(LinkusApplication.getCurrentUser().uid);
		waitFor(() -> home.offlineTips.getVisibility() == View.VISIBLE, "the offline banner");
		// Cleared so that the next recorded service start is the one the network change causes.
		shadowOf(app).clearStartedServices();
		new NetChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent service = shadowOf(app).getNextStartedService();
		// The receiver only asks for the service to start; running onCreate and startCommand with
		// its intent is what reconnects.
		Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
		waitFor(() -> ManagerFactory.getConnectionManager().isLogin(), "the login to be recovered");
		// Beyond the client's own state, the cloud must see the user online again, and the banner
		// must go.
		assertTrue(cloud.xmpp.isOnline(LinkusApplication.getCurrentUser().uid));
		waitFor(() -> home.offlineTips.getVisibility() == View.GONE, "the banner to go");
	}

	/** Logs in, runs the service the screens start, then logs the same account in elsewhere. */
	private ActivityController<HomeTabActivity> loggedInThenKicked(boolean appOnTop) throws Exception {
		String mobile = TestHost.newMobile();
		cloud.state.addAccount(mobile, "secret1", mobile);
		// The intent started by the login screen is built by hand here, keeping the controller so
		// tests can drive the screen's lifecycle.
		Intent started = TestHost.nextStarted(submitLogin(mobile, "secret1"));
		ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class, started).setup();
		// CoreService is created from the intent the screens recorded, so it runs as it would
		// after a real start.
		Robolectric.buildService(CoreService.class, shadowOf(app).getNextStartedService()).create();
		if (appOnTop) {
			// With appOnTop the activity manager reports this screen as the top of a running task.
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = home.get().getComponentName();
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		}
		// A separate Smack connection to the cloud's XMPP port, with security mode and SASL
		// authentication turned off.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", cloud.xmpp.port(), "127.0.0.1");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection elsewhere = new XMPPConnection(config);
		elsewhere.connect();
		// Logs the same account in a second time with its own resource name.
		elsewhere.login(mobile, "secret1", "elsewhere");
		return home;
	}

	@Test
	public void secondLoginElsewhereEndsTheSession() throws Exception {
		ActivityController<HomeTabActivity> home = loggedInThenKicked(false);
		// The session must end without the screen doing anything.
		waitFor(() -> !LinkusApplication.isLogined(), "the session to end");
		// back on screen, the app asks for a new login and tells why
		home.pause().resume();
		Intent next = TestHost.nextStarted(home.get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		assertEquals(app.getString(R.string.kickout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondLoginElsewhereWhileOnScreenRestartsAtLogin() throws Exception {
		ActivityController<HomeTabActivity> home = loggedInThenKicked(true);
		// The condition never holds, so the wait only gives time; TestHost.exitStatusOf must
		// report status -1 for it.
		assertEquals(-1, TestHost.exitStatusOf(() -> waitFor(() -> false, "the restart")));
		assertFalse(LinkusApplication.isLogined());
		Intent next = TestHost.nextStarted(home.get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The intent to LoginActivity must carry a LinkusException with code -1009.
		assertEquals(-1009, ((LinkusException) next.getSerializableExtra("LinkusException")).getCode());
	}

	@Test
	public void switchEnvironmentStoresTheServersAndExits() {
		SwitchEnvironmentActivity a = Robolectric.buildActivity(SwitchEnvironmentActivity.class).setup().get();
		// The same servers under the name localhost; the values read back must equal these typed
		// strings.
		String xmpp = cloud.xmppHost().replace("127.0.0.1", "localhost");
		String http = cloud.httpBaseUrl().replace("127.0.0.1", "localhost");
		type(a, R.id.et_env, xmpp);
		type(a, R.id.et_http_env, http);
		// OK must end the process with status 0, after storing both servers in the default
		// preferences and setting HttpManager.BASE_URL.
		assertEquals(0, TestHost.exitStatusOf(() -> a.findViewById(R.id.btn_OK).performClick()));
		assertEquals(http, PreferenceManager.getDefaultSharedPreferences(app).getString(AppConstants.httpServerKeyName, null));
		assertEquals(xmpp, PreferenceManager.getDefaultSharedPreferences(app).getString(AppConstants.xmppServerKeyName, null));
		assertEquals(http, HttpManager.BASE_URL);
		assertTrue(a.isFinishing());
	}

	@Test
	public void crashIsWrittenToTheCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// some devices leave a build field unset
		ShadowBuild.setDevice(null);
		// The JVM-wide handler is saved and put back in finally, so later tests keep the original.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// the handler found at init is where a crash goes after it is logged
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		try {
			CrashHandler.getInstance().init(app);
			// an application made again in the same process sets it up a second time
			CrashHandler.getInstance().init(app);
			RuntimeException crash = new RuntimeException("crash for the log");
			// After the second init the default handler is the crash handler; the crash must still
			// reach the lambda set before either init.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, passedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Exactly one log file must be written under the cache directory's Crash folder.
		File[] logs = new File(CacheDirectory.getDirectory(app), "Crash").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		// It must hold the crash message and a MODEL= field, even with the device build field
		// null.
		assertTrue(log.contains("crash for the log") && log.contains("MODEL="));
	}
}
