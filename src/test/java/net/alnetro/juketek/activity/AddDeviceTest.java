/*
 * Tests the ways a device is added and given a profile: Wi-Fi onboarding by broadcast and through
 * the device's own access point, a scanned QR code, Bluetooth pairing, and discovery by the core
 * service. Each test gets the cloud and application in @Before and logs in through HomeScreenTest
 * helpers. onWifi sets the connection the app reads from the Wi-Fi manager. waitingDevice creates
 * an OnboardingDevice tied to the cloud's HTTP side, which records what the phone sent it. started
 * drains activities started at the application level. reported scans the onboarding logs the app
 * posted to the cloud.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.follow;
import static net.alnetro.juketek.TestHost.type;
import static net.alnetro.juketek.TestHost.waitFor;
import static net.alnetro.juketek.activity.HomeScreenTest.device;
import static net.alnetro.juketek.activity.HomeScreenTest.home;
import static net.alnetro.juketek.activity.HomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.Predicate;

import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.zxing.QrCodeEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Cloud;
import standin.ble.BleDevice;
import standin.cloud.CloudState;
import standin.device.Device;
import standin.onboarding.OnboardingDevice;

/** Adding devices by Wi-Fi onboarding (broadcast and direct), QR code, Bluetooth, discovery; the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceTest {
	/**
	 * Counts up with each waiting device made, so every device gets its own id and MAC.
	 */
	private static int seq;
	private Cloud cloud;
	private Application app;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
		app = RuntimeEnvironment.getApplication();
	}

	/** The phone joins this network. */
	private void onWifi(String ssid, String bssid, String ip) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		// Both the enabled state and the connection info are set, as the onboarding screen checks
		// that the phone is on Wi-Fi before showing the network name.
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** A device waiting to be set up, whose access point is named JUKE_4051_<mac tail>. */
	private OnboardingDevice waitingDevice() throws Exception {
		// Example: seq 1 gives 700001 and the id "ABCDE4051700001".
		String id = String.format("ABCDE4051%06d", 700000 + ++seq);
		// Example: seq 1 gives "c4:cd:45:00:07:01"; the last byte is written in hex.
		String mac = String.format("c4:cd:45:00:07:%02x", seq);
		// The device's address is its id at the cloud's domain, and its QR text is "qr" plus the
		// id.
		return new OnboardingDevice(cloud.http, id + "@" + cloud.state.domain, 4051, id, "qr" + id, mac).start();
	}

	private static String apName(OnboardingDevice d) {
		// Drops the first nine characters ("c4:cd:45:") and the colons; "c4:cd:45:00:07:01" gives
		// "JUKE_4051_000701".
		return "JUKE_4051_" + d.mac.substring(9).replace(":", "");
	}

	/** The next activity started outside a screen (by a service, a download) that matches, once it is started. */
	private Intent started(String what, Predicate<Intent> match) {
		// A one-element array lets the lambda store the match it finds.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Queued intents are drained until one matches; the ones passed over are dropped from
			// the queue.
			for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
					next = shadowOf(app).getNextStartedActivity()) {
				found[0] = match.test(next) ? next : null;
			}
			return found[0] != null;
		}, what);
		return found[0];
	}

	/** Whether the app reported an onboarding with this outcome for this device ("" when none was found). */
	private boolean reported(String errCode, String lid) {
		for (JSONObject log : cloud.http.onboardingLogs) {
			// optString gives "" for a missing field, so an empty lid matches a log with no device
			// address.
			if (errCode.equals(log.optString("err_code")) && lid.equals(log.optString("dev_jid"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wifiOnboardingHandsTheDeviceTheNetworkAndFindsItOnTheCloud() throws Exception {
		logIn(cloud, 1);
		// With no Wi-Fi the screen shows a toast and closes before anything else happens.
		OnboardingActivity off = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		assertEquals(off.getString(R.string.ensure_mobile_phone_connect_wifi), ShadowToast.getTextOfLatestToast());
		assertTrue(off.isFinishing());

		onWifi("home-net", "aa:bb:cc:dd:ee:01", "192.168.1.23");
		OnboardingDevice device = waitingDevice();
		OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		assertEquals("home-net", ((TextView) a.findViewById(R.id.ap_ssid)).getText().toString());
		type(a, R.id.ap_psd, "wifi-pass");
		a.findViewById(R.id.activate_btn).performClick();
		waitFor(a::isFinishing, "the device found");
		assertEquals(a.getString(R.string.device_activate_succ), ShadowToast.getTextOfLatestToast());
		// The device received the network name, password, access point BSSID and phone IP; the
		// BSSID arrives with dashes in place of colons.
		assertEquals("home-net", device.ssid);
		assertEquals("wifi-pass", device.wifiPassword);
		assertEquals("aa-bb-cc-dd-ee-01", device.bssid);
		assertEquals("192.168.1.23", device.phoneIp);
		// The password typed is stored for the home network, so a later screen can reuse it.
		assertEquals("wifi-pass", AccountManager.getInstance().getHomeWifiPassword("home-net"));
		// Error code "0" marks a successful onboarding.
		waitFor(() -> reported("0", device.lid), "the success report");
	}

	@Test
	public void aTimedOutActivationOffersDirectOnboardingThroughTheDevicesAccessPoint() throws Exception {
		logIn(cloud, 1);
		onWifi("home-net", "aa:bb:cc:dd:ee:02", "192.168.1.24");
		OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		type(a, R.id.ap_psd, "wifi-pass");
		a.findViewById(R.id.activate_btn).performClick();
		// nothing answers: the 60 s timeout fires
		new OnboardingErrorRunnable(a).run();
		// Idles the looper so the UI changes the timeout posts are applied before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.activate_failed_to_direct_onboarding),
				((TextView) a.findViewById(R.id.activate_failed_text)).getText().toString());
		assertTrue(a.findViewById(R.id.activate_btn).isEnabled());
		// A failure is reported with "-1" and an empty device address, as no device answered.
		waitFor(() -> reported("-1", ""), "the failure report");

		a.findViewById(R.id.direct_config_btn).performClick();
		OnboardingDirectActivity direct = (OnboardingDirectActivity) follow(a);
		assertTrue(a.isFinishing());
		// still on the home network: the Wi-Fi settings open instead
		direct.findViewById(R.id.next_btn1).performClick();
		// The direct screen checks the network the phone is on; still on the home network, it
		// opens the system Wi-Fi settings instead of going on.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(View.VISIBLE, direct.contentLayout.getVisibility());

		OnboardingDevice device = waitingDevice();
		// The phone now sits on the device's access point, whose name the direct screen expects.
		onWifi(apName(device), "c4:cd:45:00:07:00", "192.168.4.2");
		direct.findViewById(R.id.next_btn1).performClick();
		assertEquals(View.VISIBLE, direct.progressLayout.getVisibility());
		waitFor(direct::isFinishing, "the device set up");
		assertEquals(direct.getString(R.string.device_activate_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("home-net", device.ssid);
		assertEquals("wifi-pass", device.wifiPassword);
		// The home network's name, password and BSSID from the first screen are handed to the
		// device over its access point.
		assertEquals("aa-bb-cc-dd-ee-02", device.bssid);
	}

	@Test
	public void aScannedQrCodeGoesThroughTheWizardToTheNewDevicesProfile() throws Exception {
		CloudState.Account me = logIn(cloud, 1);
		Device boiler = device(cloud, 4051);
		File png = new File(app.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The device's QR text is drawn into a 360 by 360 image, which stands for the picture
			// the album returns.
			QrCodeEncoder.encode(boiler.qrText(), 360, 360).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ZXingCaptureActivity scan = Robolectric.buildActivity(ZXingCaptureActivity.class).setup().get();
		// fun_btn asks for a picture to decode instead of using the camera.
		scan.findViewById(R.id.fun_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(scan.isFinishing());
		// The decoded text comes back in the "result" extra.
		String qr = shadowOf(scan).getResultIntent().getStringExtra("result");
		assertEquals(boiler.qrText(), qr);

		HomeTabActivity home = home();
		home.handleQrCode(qr);
		AddDeviceWizardActivity wizard = (AddDeviceWizardActivity) follow(home);
		wizard.findViewById(R.id.device_connected_net).performClick();
		assertTrue(wizard.isFinishing());
		// The profile screen is started from outside the wizard, so it is taken from the
		// application's queue.
		Intent fillIntent = started("the profile screen", i -> i.getComponent() != null
				&& DeviceFillActivity.class.getName().equals(i.getComponent().getClassName()));
		// The roster entry's auth is 1 once the device is bound to this account.
		assertEquals(1, me.roster.get(boiler.lid).auth);

		// the new device's profile: name, install city, barcode
		assertTrue(CacheDirectory.copyDatabase(app, app.getDatabasePath("City.db").getParent(), "City.db"));
		DeviceFillActivity fill = Robolectric.buildActivity(DeviceFillActivity.class, fillIntent).setup().get();
		fill.findViewById(R.id.btn_save).performClick();
		// Saving without an install city is refused with a hint.
		assertEquals(fill.getString(R.string.select_install_city_hint), ShadowToast.getTextOfLatestToast());
		type(fill, R.id.nickname, "Kitchen");
		fill.findViewById(R.id.select_install_city).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(fill).getNextStartedActivityForResult();
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, choose.intent).setup().get();
		type(cities, R.id.city_input, "杭州");
		// Idles the looper so the typed filter is applied before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// "杭州" matches exactly one city, which is then picked.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(fill).receiveResult(choose.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("杭州市", ((TextView) fill.findViewById(R.id.select_install_city)).getText().toString());
		// Request code 14 is the barcode scan; its result is fed in directly, and text of the
		// wrong form is refused with a toast.
		fill.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("result", "not a barcode"));
		assertEquals(fill.getString(R.string.invalid_barcode), ShadowToast.getTextOfLatestToast());
		fill.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("result", "JK4051A00012345"));

		fill.findViewById(R.id.btn_save).performClick();
		waitFor(fill::isFinishing, "the profile saved");
		assertEquals(DeviceDataActivity.class.getName(), shadowOf(fill).getNextStartedActivity().getComponent().getClassName());
		// The chosen city name is written to the device's parameter.
		assertEquals("杭州市", boiler.params.get("Device.FloorHeat.CityId"));
		waitFor(() -> "Kitchen".equals(me.roster.get(boiler.lid).name), "the name on the cloud");
		// The barcode is sent to the cloud and recorded there under the device's address.
		assertEquals("JK4051A00012345", cloud.http.barcodes.get(boiler.lid).getString("dev_barcode"));
	}

	@Test
	public void bluetoothPairingClosesOnceTheDeviceIsPaired() {
		logIn(cloud, 1);
		BleDevice ble = new BleDevice("AA:BB:CC:00:07:01", 4054, "LK-BLE", "1.0.0");
		BluetoothPairActivity pair = Robolectric.buildActivity(BluetoothPairActivity.class).setup().get();
		assertEquals(View.VISIBLE, pair.preparePanel.getVisibility());
		// the waiting dots go round and start again after the last one
		ProgressTickRunnable tick = new ProgressTickRunnable(new ProgressTimerTask(pair));
		// The dot index starts from 0 so the outcome of the ticks below is fixed.
		pair.dotIndex = 0;
		// Running two ticks past one full round leaves the second dot shown and the third hidden,
		// as checked next.
		for (int i = 0; i < pair.dots.length + 2; i++) {
			tick.run();
		}
		assertEquals(View.VISIBLE, pair.dots[1].getVisibility());
		assertEquals(View.INVISIBLE, pair.dots[2].getVisibility());

		// The device starts advertising, which the pairing screen picks up.
		ble.advertise();
		waitFor(pair::isFinishing, "the device paired");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, pair.pairingPanel.getVisibility());
		// the app keeps the paired device and opens its profile
		waitFor(() -> RosterItemDao.getRosterItemByLid(ble.address) != null, "the device in the roster table");
		// Skips started intents until the profile screen, then checks that it was opened for this
		// device's address.
		waitFor(() -> {
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && DeviceFillActivity.class.getName().equals(next.getComponent().getClassName())) {
					return ble.address.equals(next.getStringExtra("device_lid"));
				}
			}
			return false;
		}, "the profile screen for the device");
	}

	@Test
	public void theServiceAnnouncesUnconfiguredDevicesNearby() throws Exception {
		logIn(cloud, 1);
		home();
		// The device types must be loaded first, so the service can tell which access point names
		// belong to a known type.
		waitFor(() -> AccountManager.getInstance().getDeviceType(4051) != null, "the device types");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Three networks are in range: a home network, an access point of type 9999 and one of
		// type 4051.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home-net", "aa:bb:cc:dd:ee:03", "", -40, 2412),
				ShadowScanResult.newInstance("JUKE_9999_a1b2c3", "c4:cd:45:a1:b2:c3", "", -50, 2412),
				ShadowScanResult.newInstance("JUKE_4051_a1b2c4", "c4:cd:45:a1:b2:c4", "", -50, 2412)));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(CoreService.class).create();
		// Notification id 4 is the one the service posts for devices found nearby.
		waitFor(() -> shadowOf(notifications).getNotification(4) != null, "the discovery notification");
		// Only the 4051 access point is kept; the home network and the 9999 one are not.
		assertEquals(1, CoreService.getRecentLids().size());
		assertTrue(CoreService.getRecentLids().contains("JUKE_4051_a1b2c4"));
		Notification n = shadowOf(notifications).getNotification(4);
		// Tapping the notification opens the onboarding screen.
		assertEquals(OnboardingActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anAccessPointNameCarriesTheTypeAndMacAndTheQueryTiesTheDeviceToThePhone() throws Exception {
		QueryDeviceQrInfoParams p = QueryDeviceQrInfoParams.parseFromSSID("JUKE_4051_a1b2c3");
		assertEquals(4051, p.devicetype);
		// The MAC joins the fixed prefix c4-cd-45 with the name's six hex characters, written with
		// dashes.
		assertEquals("c4-cd-45-a1-b2-c3", p.mac);
		// A name with no MAC part, a name without the prefix and a non-numeric type each give
		// null.
		assertNull(QueryDeviceQrInfoParams.parseFromSSID("JUKE_4051"));
		assertNull(QueryDeviceQrInfoParams.parseFromSSID("home-net"));
		assertNull(QueryDeviceQrInfoParams.parseFromSSID("JUKE_x_a1b2c3"));
		// A MAC part that is too short still gives an object, but with a null MAC.
		assertNull(QueryDeviceQrInfoParams.parseFromSSID("JUKE_4051_a1b2").mac);

		// the device reports the same md5 once it has joined, so the cloud can hand it to this phone
		p.createRetrieveMd5("aa-bb-cc-dd-ee-04", "192.168.1.25");
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		// The digest covers a JSON text of the BSSID and IP; BigInteger with sign 1 keeps it
		// positive, and %032x pads it to 32 hex digits.
		String expected = String.format("%032x", new java.math.BigInteger(1,
				md5.digest("{\"bssid\":\"aa-bb-cc-dd-ee-04\",\"ip\":\"192.168.1.25\"}".getBytes("UTF-8"))));
		assertEquals(expected, p.retrieve_md5);
	}
}
