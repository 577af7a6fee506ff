/*
 * Robolectric tests of the home tab screens, each run against a fresh test cloud. The static
 * helpers create devices and accounts in the cloud's state, log in through the login screen with
 * CoreService created, and wait until the local roster holds every device with the right presence.
 * ServiceTest reuses these helpers. The tests then build HomeTabActivity and find a device's
 * RosterItemDB in the grid or list adapter. They draw its cell or row from that adapter and read
 * the views. Sync, state and pushed changes arrive asynchronously, so checks poll with waitFor
 * instead of asserting at once.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.WeatherInfo;
import net.alnetro.juketek.cloud.api.MaintenanceApi;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.GridViewWithHeaderAndFooter;
import net.alnetro.linkus.helper.dialog.BaseDialog;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Cloud;
import standin.cloud.CloudState;
import standin.device.Device;

/** The home tabs: start-up sync, device grid and list, switching, weather, add menu, pushed changes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * Static and pre-incremented, so it keeps counting across the tests in this class and the
	 * first device made gets 600001.
	 */
	private static int seq;
	private Cloud cloud;

	@Before
	public void pointAtCloud() {
		// A new cloud for each test, so accounts and devices from one test are not reached through
		// this field by the next.
		cloud = TestHost.pointAtCloud();
	}

	/** A new device of the type on the stand-in, on line. */
	static Device device(Cloud cloud, int type) {
		// Example: with type 4051 and seq moving to 1, %06d of 600001 gives "600001", so the id is
		// "ABCDE4051600001".
		String id = String.format("ABCDE%d%06d", type, 600000 + ++seq);
		// The same id serves as the device id and, with "@" and the cloud's domain, as its lid;
		// the QR text is the id prefixed with "qr".
		return cloud.state.addDevice(id + "@" + cloud.state.domain, type, id, "qr" + id);
	}

	/** A new account holding the devices with the right auth, logged in (the service running) with its roster stored. */
	static CloudState.Account logIn(Cloud cloud, int auth, Device... devices) {
		// The fresh mobile number is both the account's login name and its third field, with the
		// fixed password "secret1" that SessionTest.logIn uses.
		String mobile = TestHost.newMobile();
		CloudState.Account me = cloud.state.addAccount(mobile, "secret1", mobile);
		for (Device d : devices) {
			// Each device is entered into the account's roster under its lid with the same auth
			// value.
			me.roster.put(d.lid, new CloudState.RosterEntry(d.lid, auth));
		}
		// the first roster batch ends with the group list saved (RosterAddTask); a test's own
		// group changes come after that
		AtomicBoolean groupsSaved = new AtomicBoolean(devices.length == 0);
		// Registered before the service and the login start, so a group save that comes early
		// cannot be missed.
		AccountManager.getInstance().setRosterGroupListener(new SuccessListener<HashSet<String>>() {
			@Override
			public void onResponse(HashSet<String> groups) {
				groupsSaved.set(true);
			}
		});
		// Robolectric records service starts without running them, so CoreService is created here
		// by hand before logging in.
		Robolectric.buildService(CoreService.class).create();
		SessionTest.logIn(mobile, "secret1");
		// Done only when the groups were saved and every device has a stored row whose online flag
		// matches the cloud device; a device set offline before the call must be stored offline.
		waitFor(() -> {
			if (!groupsSaved.get()) {
				return false;
			}
			for (Device d : devices) {
				RosterItemDB row = RosterItemDao.getRosterItemByLid(d.lid);
				if (row == null || row.isOnline() != d.isOnline()) {
					return false;
				}
			}
			return true;
		}, "the roster stored with presence");
		return me;
	}

	static HomeTabActivity home() {
		// setup() runs the activity through create, start and resume, so the fragments' views
		// exist when the helpers read them.
		return Robolectric.buildActivity(HomeTabActivity.class).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The device's position in the adapter (the grid's counts its header row), or -1. */
	private static int position(ListAdapter adapter, Device d) {
		// Walks adapter positions, so the result can go straight to getItem and getView. The
		// grid's header slots give null items and are skipped by the null check.
		for (int p = 0; p < adapter.getCount(); p++) {
			Object item = adapter.getItem(p);
			// Non-null items are taken as RosterItemDB and matched on LID, the lid the cloud gave
			// the device.
			if (item != null && d.lid.equals(((RosterItemDB) item).LID)) {
				return p;
			}
		}
		return -1;
	}

	private static GridViewWithHeaderAndFooter grid(HomeTabActivity home) {
		// Reads from the fragment's root view, which is only present once the fragment's view has
		// been created by setup().
		return (GridViewWithHeaderAndFooter) home.mainFragment.getView().findViewById(R.id.grid_devices);
	}

	private static ListView list(HomeTabActivity home) {
		return (ListView) home.deviceFragment.getView().findViewById(R.id.juke_device_list);
	}

	static RosterItemDB gridItem(HomeTabActivity home, Device d) {
		int p = position(grid(home).getAdapter(), d);
		// The position is looked up again on every call, so a poll sees the adapter's current
		// contents rather than a stale index.
		return p < 0 ? null : (RosterItemDB) grid(home).getAdapter().getItem(p);
	}

	/** The device's cell in the grid, drawn by its adapter as it stands. */
	static View cell(HomeTabActivity home, Device d) {
		int p = position(grid(home).getAdapter(), d);
		// A null convertView makes the adapter inflate a fresh view, so the result shows the
		// item's present state and not a recycled view.
		return p < 0 ? null : grid(home).getAdapter().getView(p, null, grid(home));
	}

	static RosterItemDB listItem(HomeTabActivity home, Device d) {
		int p = position(list(home).getAdapter(), d);
		return p < 0 ? null : (RosterItemDB) list(home).getAdapter().getItem(p);
	}

	static View row(HomeTabActivity home, Device d) {
		int p = position(list(home).getAdapter(), d);
		return p < 0 ? null : list(home).getAdapter().getView(p, null, list(home));
	}

	@Test
	public void startUpSyncShowsTheBrandTheNameAndTheUnreadBadge() throws Exception {
		Device boiler = device(cloud, 4051);
		// The dealer record for the device's id gets a brand name added to it; the title is
		// expected to show that brand.
		cloud.http.setDealer(boiler.deviceid, "Dealer", "0571-1", "D1", "Hangzhou").put("brandName", "Acme");
		logIn(cloud, 1, boiler);
		HomeTabActivity home = home();
		// Both the main fragment and the device fragment must show the brand, and the wait holds
		// until both do.
		waitFor(() -> "Acme".equals(text(home.mainFragment.getView(), R.id.title))
				&& "Acme".equals(text(home.deviceFragment.getView(), R.id.title)), "the brand as title");
		assertNotNull(AccountManager.getInstance().getDeviceTypes());
		// The expected subtitle is the current user's display name followed by the device_title
		// string.
		String subtitle = LinkusApplication.getCurrentUser().toRosterItemDB().displayName + home.getString(R.string.device_title);
		waitFor(() -> subtitle.equals(text(home.deviceFragment.getView(), R.id.juke_title)), "the user's name as subtitle");

		View badge = home.findViewById(R.id.ic_circle2);
		// No alarm yet, so the unread badge starts hidden; the device's alarm must make it
		// visible.
		assertEquals(View.GONE, badge.getVisibility());
		boiler.alarm("too hot");
		waitFor(() -> badge.getVisibility() == View.VISIBLE, "the unread badge");
	}

	@Test
	public void gridShowsEachDeviceWithItsPresenceAndState() {
		Device boiler = device(cloud, 4051), aircon = device(cloud, 4052);
		// Set offline before logIn, so logIn waits for the roster row to be stored offline.
		aircon.setOnline(false);
		logIn(cloud, 1, boiler, aircon);
		HomeTabActivity home = home();
		// The state arrives after the roster, so the cell is drawn again on each poll until the
		// temperature reads "20°".
		waitFor(() -> cell(home, boiler) != null && "20°".equals(text(cell(home, boiler), R.id.temp)), "the boiler's state");
		View on = cell(home, boiler), off = cell(home, aircon);
		assertEquals("关机", text(on, R.id.mode));
		// An online cell shows its bottom bar and hides the offline text; the offline cell is
		// checked for the reverse.
		assertEquals(View.VISIBLE, on.findViewById(R.id.item_layout_bottom).getVisibility());
		assertEquals(View.GONE, on.findViewById(R.id.offline_text).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.item_layout_bottom).getVisibility());
		assertEquals(View.VISIBLE, off.findViewById(R.id.offline_text).getVisibility());
	}

	@Test
	public void listShowsEachDeviceAndOnlyOnlineOnesCanBeSwitched() {
		Device boiler = device(cloud, 4051), aircon = device(cloud, 4052);
		aircon.setOnline(false);
		logIn(cloud, 1, boiler, aircon);
		HomeTabActivity home = home();
		// Polls the list item's stored temperature rather than a view, then draws the rows once
		// that value has arrived.
		waitFor(() -> listItem(home, boiler) != null && "20".equals(listItem(home, boiler).jukecurTemp), "the boiler's state");
		View on = row(home, boiler), off = row(home, aircon);
		assertEquals("20°", text(on, R.id.item_temp));
		assertEquals("关机", text(on, R.id.item_mode));
		// The switch button is shown only on the online row, which is how only online devices can
		// be switched.
		assertEquals(View.VISIBLE, on.findViewById(R.id.enter_img).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.enter_img).getVisibility());
		assertEquals(View.VISIBLE, off.findViewById(R.id.offline_text).getVisibility());
	}

	@Test
	public void theListSwitchTurnsADeviceOnAndOff() {
		Device boiler = device(cloud, 4051);
		logIn(cloud, 1, boiler);
		HomeTabActivity home = home();
		waitFor(() -> listItem(home, boiler) != null && "0".equals(listItem(home, boiler).jukepower), "the boiler's state");
		// A click on the row's switch toggles power; the wait holds until the stored item reports
		// "1".
		row(home, boiler).findViewById(R.id.enter_img).performClick();
		waitFor(() -> "1".equals(listItem(home, boiler).jukepower), "the boiler on");
		// The write reaches the cloud device itself, not just the local list.
		assertEquals("1", boiler.params.get("Device.FloorHeat.Switch"));
		// on in comfort mode (WorkMode 1)
		assertEquals(home.getString(R.string.mode_comfort), text(row(home, boiler), R.id.item_mode));
		// A second click on a freshly drawn row turns power back to "0" and the mode text changes
		// again.
		row(home, boiler).findViewById(R.id.enter_img).performClick();
		waitFor(() -> "0".equals(listItem(home, boiler).jukepower), "the boiler off");
		assertEquals("关机", text(row(home, boiler), R.id.item_mode));
	}

	@Test
	public void aDeviceAddedToAnEmptyHomeIsListedSwitchedAndRemoved() throws Exception {
		Device boiler = device(cloud, 4051);
		// An account with no devices, so the device below joins the home only by being subscribed.
		logIn(cloud, 1);
		HomeTabActivity home = home();
		// Subscribes by parsing the device's QR text as DeviceQrInfo; the new row must appear with
		// power "0".
		ManagerFactory.getDeviceManager().subscribeDevice(DeviceQrInfo.parseWithJson(boiler.qrText()), true);
		waitFor(() -> listItem(home, boiler) != null && "0".equals(listItem(home, boiler).jukepower), "the new device's state");
		row(home, boiler).findViewById(R.id.enter_img).performClick();
		waitFor(() -> "1".equals(listItem(home, boiler).jukepower), "the boiler on");
		row(home, boiler).findViewById(R.id.enter_img).performClick();
		// This time the wait checks the cloud device's parameter rather than the list.
		waitFor(() -> "0".equals(boiler.params.get("Device.FloorHeat.Switch")), "the boiler off");
		// Removing the roster entry must drop the row from the list adapter.
		ManagerFactory.getRosterManager().removeRoster(boiler.lid);
		waitFor(() -> listItem(home, boiler) == null, "the row gone");
	}

	@Test
	public void weatherHeaderShowsTheWeatherOfTheLocatedCity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The city written to this preferences file is the one the weather header is expected to
		// show.
		app.getSharedPreferences("amap_standin", Context.MODE_PRIVATE).edit().putString("city", "杭州市").commit();
		logIn(cloud, 1);
		HomeTabActivity home = home();
		// The permission is granted and its result is handed straight to the fragment with request
		// code 1002, so no system prompt is involved.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home.mainFragment.onRequestPermissionsResult(1002, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		View header = home.mainFragment.getView();
		// The city text view may not exist until the weather header has been built, hence the null
		// check in the wait.
		waitFor(() -> header.findViewById(R.id.juke_city_text) != null && "杭州市".equals(text(header, R.id.juke_city_text)),
				"the weather header");
		// The expected values come from the same weather call the screen uses, taking the first
		// day of weather_data as today, so no weather is hard-coded.
		WeatherInfo weather = MaintenanceApi.getWeather("杭州市");
		WeatherInfo.DayWeather today = weather.weather_data.get(0);
		assertEquals(weather.subTemperatureCur(today.week) + "°", text(header, R.id.juke_temp_cur_text));
		assertEquals(today.weather, text(header, R.id.juke_temp_text));
		// Maximum and minimum are parsed after removing the degree sign, and only their order is
		// checked.
		int high = Integer.parseInt(text(header, R.id.juke_max_temp).replace("°", "").trim());
		assertTrue(high >= Integer.parseInt(text(header, R.id.juke_min_temp).replace("°", "").trim()));
	}

	@Test
	public void theWeatherLoadsAgainWhenTheHomeViewIsRebuilt() {
		logIn(cloud, 1);
		HomeTabActivity home = home();
		String[] location = { Manifest.permission.ACCESS_FINE_LOCATION };
		int[] granted = { PackageManager.PERMISSION_GRANTED };
		home.mainFragment.onRequestPermissionsResult(1002, location, granted);
		waitFor(() -> !text(home.mainFragment.getView(), R.id.juke_city_text).isEmpty(), "the first weather");
		// Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
		// once; the new view must load weather again after the permission result.
		home.getSupportFragmentManager().beginTransaction().detach(home.mainFragment).commitNow();
		home.getSupportFragmentManager().beginTransaction().attach(home.mainFragment).commitNow();
		home.mainFragment.onRequestPermissionsResult(1002, location, granted);
		waitFor(() -> !text(home.mainFragment.getView(), R.id.juke_city_text).isEmpty(), "the weather in the new view");
	}

	@Test
	public void leavingHomeWhileItLocatesStopsTheLocating() {
		logIn(cloud, 1);
		ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
		controller.get().mainFragment.onRequestPermissionsResult(1002, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The activity is destroyed right after locating starts, and idling the main looper runs
		// what was pending; the test passes if nothing throws.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCancelledCameraRequestIsIgnored() {
		logIn(cloud, 1);
		// Empty permission and result arrays are delivered for request code 1000; the test passes
		// if nothing throws.
		home().settingFragment.onRequestPermissionsResult(1000, new String[0], new int[0]);
	}

	@Test
	public void addMenuOpensCentralControlAndAsksForLocationBeforeOnboarding() {
		logIn(cloud, 1);
		HomeTabActivity home = home();
		home.mainFragment.getView().findViewById(R.id.juke_home_add_device).performClick();
		// The add button opens a popup whose content is a ListView with three entries; entry 1
		// must start CentralizedControlActivity.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 1);
		assertEquals(CentralizedControlActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.deviceFragment.getView().findViewById(R.id.home_add_device).performClick();
		menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Entry 0 of the device tab's menu must request permission with code 1003 rather than
		// start a screen.
		menu.performItemClick(null, 0, 0);
		assertEquals(1003, shadowOf(home).getLastRequestedPermission().requestCode);
		String[] location = { Manifest.permission.ACCESS_FINE_LOCATION };
		// A denied result must show a BaseDialog whose message holds the expected word; a granted
		// result then starts OnboardingActivity.
		home.onRequestPermissionsResult(1003, location, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(((BaseDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString().contains("定位"));
		home.onRequestPermissionsResult(1003, location, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(OnboardingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesTheOtherHomeScreen() {
		logIn(cloud, 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Both the down and up events of the back key are sent, and together they must finish
		// HomeActivity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aChangeOnTheDeviceShowsInGridAndList() {
		Device boiler = device(cloud, 4051);
		logIn(cloud, 1, boiler);
		HomeTabActivity home = home();
		waitFor(() -> listItem(home, boiler) != null && "20".equals(listItem(home, boiler).jukecurTemp), "the boiler's state");
		// Three pushed changes; the temperature must show in both the grid and the list, and the
		// mode text for WorkMode "3" in both.
		boiler.change("Device.FloorHeat.WorkMode", "3");
		boiler.change("Device.FloorHeat.Switch", "1");
		boiler.change("Device.FloorHeat.CurTemper", "26");
		waitFor(() -> "26°".equals(text(cell(home, boiler), R.id.temp)) && "26".equals(listItem(home, boiler).jukecurTemp),
				"the pushed temperature");
		assertEquals(home.getString(R.string.mode_outside), text(cell(home, boiler), R.id.mode));
		assertEquals(home.getString(R.string.mode_outside), text(row(home, boiler), R.id.item_mode));
	}
}
