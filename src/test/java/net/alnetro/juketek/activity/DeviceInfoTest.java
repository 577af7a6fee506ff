/*
 * Robolectric tests, with native graphics, for the device info screen, barcode binding, firmware
 * updates, the QR code screens and app updates. Native graphics make real bitmaps, so a PNG
 * written here can be decoded as a barcode by the scan screen. detail logs in and builds the
 * detail screen straight from device_lid and device_type, and it waits for the QR information.
 * version goes on to the version screen and waits until the software version is shown. Screens
 * that return results are linked by hand: the next started-for-result intent is taken, its target
 * is built, and its result is given back with receiveResult. App update tests store an
 * ApkVersionInfo through AccountManager, open the home screen, and read the stored record
 * afterwards.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.follow;
import static net.alnetro.juketek.TestHost.waitFor;
import static net.alnetro.juketek.activity.HomeScreenTest.device;
import static net.alnetro.juketek.activity.HomeScreenTest.home;
import static net.alnetro.juketek.activity.HomeScreenTest.logIn;
import static net.alnetro.juketek.activity.HomeScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.bean.City;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.receiver.PackageAddedReceiver;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.sdk.bean.SlaveDeviceInfo;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.ble.BleDevice;
import standin.device.Device;

/** Device info, city, barcode, firmware updates (Wi-Fi, slave, BLE), WeChat and device QR codes, app update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfoTest {
	/**
	 * Replaced before each test by the cloud that TestHost points the app at.
	 */
	private Cloud cloud;
	private Application app;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
		// Used for the cache directory, the database path, the package name and its package
		// manager.
		app = RuntimeEnvironment.getApplication();
	}

	/** The device's detail screen, with its QR information fetched from the cloud. */
	private DetailActivity detail(Device d) {
		logIn(cloud, 1, d);
		// Built straight from extras rather than through the home grid, so no device page is
		// opened.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("device_lid", d.lid).putExtra("device_type", d.devicetype)).setup().get();
		// The QR information arrives in the background; the tests below depend on it.
		waitFor(() -> detail.deviceInfo != null, "the device's QR information");
		return detail;
	}

	private DeviceVersionActivity version(Device d) {
		DetailActivity detail = detail(d);
		detail.findViewById(R.id.version_layout).performClick();
		DeviceVersionActivity version = (DeviceVersionActivity) follow(detail);
		// The version screen fills in the background; 1.0.0 is the version that the test devices
		// report.
		waitFor(() -> "1.0.0".equals(text(version.getWindow().getDecorView(), R.id.wifi_software_version_txt)), "the device info");
		return version;
	}

	private static void confirm(Dialog dialog) {
		dialog.findViewById(ResourceIds.id.dialog_positivebutton).performClick();
	}

	private static Uri png(Bitmap bitmap, File file) throws Exception {
		// The stream is closed before the Uri is given out, so a reader finds the whole PNG.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void theVersionScreenShowsTheDeviceAndSetsItsInstallCity() {
		Device boiler = device(cloud, 4051);
		DeviceVersionActivity version = version(boiler);
		View root = version.getWindow().getDecorView();
		assertEquals("LK-4051", text(root, R.id.model_number_txt));
		assertEquals(boiler.deviceid, text(root, R.id.serial_number_txt));
		assertEquals("home-wifi", text(root, R.id.connect_wifi_txt));

		// The city database must be copied into the database directory before the city chooser can
		// list anything.
		assertTrue(CacheDirectory.copyDatabase(app, app.getDatabasePath("City.db").getParent(), "City.db"));
		version.findViewById(R.id.which_city_layout).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(version).getNextStartedActivityForResult();
		// The city chooser is started for a result under request code 37.
		assertEquals(37, choose.requestCode);
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, choose.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		assertEquals("北京市", ((City) list.getAdapter().getItem(0)).name);
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		// The chooser's result is given back to the version screen by hand.
		shadowOf(version).receiveResult(choose.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		waitFor(() -> "北京市".equals(text(root, R.id.which_city_txt)), "the city set");
		// The city is stored on the device by its name.
		assertEquals("北京市", boiler.params.get("Device.FloorHeat.CityId"));
	}

	@Test
	public void theVersionScreenOpensBeforeTheDeviceInfoIsKnown() {
		Device boiler = device(cloud, 4051);
		logIn(cloud, 1, boiler);
		// Any thread's uncaught exception lands here, so a crash in the background fails the test;
		// the old handler comes back in the finally block.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// opened without the "deviceInfo" extra, which onCreate allows
			DeviceVersionActivity version = Robolectric.buildActivity(DeviceVersionActivity.class,
					new Intent().putExtra("rosterItemDB", RosterItemDao.getRosterItemByLid(boiler.lid))).setup().get();
			// Waits until the loaders are done or something has crashed.
			waitFor(() -> crash[0] != null || !version.getSupportLoaderManager().hasRunningLoaders(), "the loaders done");
			// another download meanwhile, e.g. an app update
			cloud.state.files.put("other.bin", new byte[] {1});
			// A download that does not belong to the screen; the screen must get through its
			// completion without a crash.
			long other = DownloadController.getInstance().enqueue(
					new DownloadController.DownloadRequest(Uri.parse(cloud.httpBaseUrl() + "/files/other.bin")).setTitle("other"));
			waitFor(() -> crash[0] != null || DownloadController.toStatusCategory(DownloadController.getInstance().getDownload(other).status) == 8,
					"the other download");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
	}

	@Test
	public void aScannedBarcodeIsBoundToTheDevice() throws Exception {
		Device boiler = device(cloud, 4051);
		DeviceVersionActivity version = version(boiler);
		// Before scanning, the no-barcode image is shown.
		assertEquals(View.VISIBLE, version.findViewById(R.id.no_barcode_img).getVisibility());
		version.findViewById(R.id.barcode_layout).performClick();
		ShadowActivity.IntentForResult scanIntent = shadowOf(version).getNextStartedActivityForResult();
		// The scan screen is started for a result under request code 14.
		assertEquals(14, scanIntent.requestCode);
		ScanBarCodeActivity scan = Robolectric.buildActivity(ScanBarCodeActivity.class, scanIntent.intent).setup().get();
		assertEquals(View.GONE, scan.findViewById(R.id.wifi_button).getVisibility());

		// ZXing draws the barcode into a 480 by 160 matrix, which is copied pixel by pixel into
		// black and white.
		BitMatrix bars = new MultiFormatWriter().encode("JK4051A00012346", BarcodeFormat.CODE_128, 480, 160);
		Bitmap image = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 480; x++) {
			for (int y = 0; y < 160; y++) {
				image.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// The more button asks for an image; the pick is answered with the PNG's file Uri.
		scan.findViewById(R.id.fun_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(png(image, new File(app.getCacheDir(), "bars.png"))));
		// Once it has decoded the image, the scan screen finishes with the barcode as its result.
		assertTrue(scan.isFinishing());
		shadowOf(version).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		View root = version.getWindow().getDecorView();
		assertEquals("JK4051A00012346", text(root, R.id.barcode));
		assertEquals(View.GONE, version.findViewById(R.id.no_barcode_img).getVisibility());
		// The bound barcode also reaches the cloud.
		waitFor(() -> cloud.http.barcodes.containsKey(boiler.lid), "the barcode bound");
		assertEquals("JK4051A00012346", cloud.http.barcodes.get(boiler.lid).optString("dev_barcode"));
	}

	@Test
	public void firmwareIsCheckedThenInstalledOnTheDeviceAndItsSlave() {
		Device boiler = device(cloud, 4051);
		DeviceVersionActivity version = version(boiler);
		View root = version.getWindow().getDecorView();
		version.findViewById(R.id.wifi_software_version).performClick();
		String updated = version.getString(R.string.updated);
		// With no firmware on the cloud, the check ends in the already-updated toast.
		waitFor(() -> updated.equals(ShadowToast.getTextOfLatestToast()), "no newer firmware");

		cloud.http.addFirmware(4051, "1.1.0", "faster", "1 Firmware Upgrade Image", "wifi image".getBytes(StandardCharsets.UTF_8));
		version.findViewById(R.id.wifi_software_version).performClick();
		// Waits for a showing dialog that has a positive button, the update offer.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(ResourceIds.id.dialog_positivebutton) != null, "the update offer");
		confirm(ShadowDialog.getLatestDialog());
		String success = version.getString(R.string.upgrade_success);
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), "the update done");
		assertEquals("1.1.0", text(root, R.id.wifi_software_version_txt));
		// The device itself now reports the new software version.
		assertEquals("1.1.0", boiler.params.get("Device.DeviceInfo.SoftwareVersion"));

		// a slave device behind it: type 60001
		cloud.http.addFirmware(60001, "2.0.0", "slave fix", "4 SlaveDev Firmware Upgrade Image", "slave image".getBytes(StandardCharsets.UTF_8));
		SlaveDeviceInfo slave = new SlaveDeviceInfo();
		slave.Type = "60001";
		slave.Version = "1.0.0";
		// A copy of the version screen's intent plus a slave entry, so a second screen shows the
		// slave's firmware line.
		Intent withSlave = new Intent(version.getIntent()).putExtra("slaveDeviceInfo", slave);
		DeviceVersionActivity slaveScreen = Robolectric.buildActivity(DeviceVersionActivity.class, withSlave).setup().get();
		slaveScreen.findViewById(R.id.slave_frimware_version).performClick();
		waitFor(() -> slaveScreen.slaveFirmwareUpdateIcon.getVisibility() == View.VISIBLE, "the slave update found");
		confirm(ShadowDialog.getLatestDialog());
		// Cleared so that the success toast from the first update cannot satisfy the wait.
		ShadowToast.reset();
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), "the slave update done");
		assertEquals("2.0.0", boiler.params.get("Device.SlaveDevice.SoftwareVersion"));
	}

	@Test
	public void bleFirmwareIsDownloadedThenSentOverTheAir() throws Exception {
		// Logged in with no devices; the BLE device is added by pairing.
		logIn(cloud, 1);
		BleDevice ble = new BleDevice("AA:BB:CC:00:08:01", 4054, "LK-BLE", "1.0.0");
		BluetoothPairActivity pair = Robolectric.buildActivity(BluetoothPairActivity.class).setup().get();
		ble.advertise();
		// The pairing screen finishes once the advertised device has been paired.
		waitFor(pair::isFinishing, "the device paired");
		waitFor(() -> RosterItemDao.getRosterItemByLid(ble.address) != null, "the device stored");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("device_lid", ble.address).putExtra("device_type", 4054)).setup().get();
		// the entries wired only for other devices stay hidden
		for (int id : new int[] {R.id.reboot, R.id.reset, R.id.authorize_layout}) {
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		}
		byte[] image = "1.1.0\nble image".getBytes(StandardCharsets.UTF_8);
		cloud.http.addFirmware(4054, "1.1.0", "ble fix", "1 Firmware Upgrade Image", image);

		// The roster item and the device info are built by hand with auth 1, in place of the
		// detail screen's own.
		RosterItemDB item = new RosterItemDB(ble.address);
		item.devicetype = 4054;
		item.auth = 1;
		DeviceInfoDB info = new DeviceInfoDB();
		info.LID = ble.address;
		DeviceVersionActivity version = Robolectric.buildActivity(DeviceVersionActivity.class,
				new Intent().putExtra("rosterItemDB", item).putExtra("deviceInfo", info)).setup().get();
		View root = version.getWindow().getDecorView();
		waitFor(() -> "1.0.0".equals(text(root, R.id.wifi_software_version_txt)), "the device info over Bluetooth");
		version.findViewById(R.id.wifi_software_version).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(ResourceIds.id.dialog_positivebutton) != null, "the update offer");
		confirm(ShadowDialog.getLatestDialog());
		String success = version.getString(R.string.upgrade_success);
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), "the image sent over the air");
		// The image on the device matches the cloud image byte for byte.
		assertArrayEquals(image, ble.installedImage);
		assertEquals("1.1.0", text(root, R.id.wifi_software_version_txt));
	}

	@Test
	public void theWeChatQrCodeIsMadeFromTheDevicesTicketAndSaved() {
		Device boiler = device(cloud, 4051);
		detail(boiler);
		// the detail screen stores the device's record in the background
		waitFor(() -> DeviceInfoDao.findByJid(boiler.lid) != null, "the device record stored");
		WeixinActivity weixin = Robolectric.buildActivity(WeixinActivity.class,
				new Intent().putExtra("device_lid", boiler.lid)).setup().get();
		ImageView qr = (ImageView) weixin.findViewById(R.id.weixin_qr_code);
		waitFor(() -> weixin.qrBitmap != null, "the QR code drawn");
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);
		assertNotNull(boiler.weixinTicket);
		// The ticket used for the QR code is also stored in the device's record.
		assertEquals(boiler.weixinTicket, DeviceInfoDao.findByJid(boiler.lid).weixin_qr_code);
		weixin.findViewById(R.id.fun_btn).performClick();
		// The more button saves the QR code and toasts.
		assertEquals(weixin.getString(R.string.winxin_qrcode_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theWeChatScreenOpensForADeviceNoLongerInTheRoster() throws Exception {
		Device boiler = device(cloud, 4051);
		detail(boiler);
		// Removed from the roster after its record was stored, so the WeChat screen has only the
		// stored record to go on.
		ManagerFactory.getRosterManager().removeRoster(boiler.lid);
		waitFor(() -> RosterItemDao.getRosterItemByLid(boiler.lid) == null, "the device gone from the roster");
		WeixinActivity weixin = Robolectric.buildActivity(WeixinActivity.class,
				new Intent().putExtra("device_lid", boiler.lid)).setup().get();
		// The screen still shows the device's lid.
		assertEquals(boiler.lid, text(weixin.getWindow().getDecorView(), R.id.weixin_item_lid));
	}

	@Test
	public void theDeviceQrCodeIsFetchedAndARescanMustMatchIt() {
		Device boiler = device(cloud, 4051), other = device(cloud, 4051);
		DetailActivity detail = detail(boiler);
		// The detail screen stored the QR text that the cloud gave for this device.
		assertEquals(boiler.qrText(), DeviceInfoDao.findByJid(boiler.lid).qrcode);
		// A rescan under request code 12 with another device's QR text shows a message dialog.
		detail.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("result", other.qrText()));
		assertTrue(detail.messageDialog.isShowing());
		// A matching rescan keeps the stored QR text.
		detail.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("result", boiler.qrText()));
		assertEquals(boiler.qrText(), DeviceInfoDao.findByJid(boiler.lid).qrcode);
	}

	/** The update offer on screen, if any: its title names the version. */
	private static Dialog updateOffer(String versionName) {
		// Gives null unless the latest dialog is showing and its title ends with the version name,
		// for example 9.0.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(ResourceIds.id.dialog_title) != null
				&& text(d.getWindow().getDecorView(), ResourceIds.id.dialog_title).endsWith(versionName) ? d : null;
	}

	@Test
	public void anAppUpdateIsOfferedDownloadedAndDroppedOnceInstalled() {
		logIn(cloud, 1);
		byte[] apk = "an apk".getBytes(StandardCharsets.UTF_8);
		cloud.http.addAppVersion(app.getPackageName(), "9.0", 90, "new things", 0, apk);
		// Opening the home screen is what checks the cloud for a newer app.
		home();
		waitFor(() -> updateOffer("9.0") != null, "the update offer");
		confirm(updateOffer("9.0"));
		// Accepting the offer stores the version record together with its download id.
		ApkVersionInfo accepted = AccountManager.getInstance().getApkVersionInfo();
		assertEquals("9.0", accepted.version_name);
		// the package is fetched and checked against its MD5 before the installer is asked for
		waitFor(() -> DownloadController.toStatusCategory(DownloadController.getInstance().getDownload(accepted.downloadId).status) == 8,
				"the package downloaded");
		// The downloaded file has the size of the apk that the cloud holds.
		assertEquals(apk.length, new File(DownloadController.getInstance().getDownload(accepted.downloadId)._data).length());

		// installed: the app now runs version code 90
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 90;
		// as the system tells the manifest's receiver
		new PackageAddedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		// With the new version running, the stored record is dropped.
		waitFor(() -> AccountManager.getInstance().getApkVersionInfo() == null, "the update record dropped");
	}

	@Test
	public void aPutOffUpdateWaitsAndAnInstalledOneIsDropped() {
		logIn(cloud, 1);
		// the app runs 1.9; 1.10 is newer, though it sorts before it as text
		PackageInfo running = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		running.versionName = "1.9";
		running.versionCode = 19;
		ApkVersionInfo later = new ApkVersionInfo();
		later.version_name = "1.10";
		later.version_code = 110;
		// A put-off time of now keeps the stored update from being offered on this start.
		later.delayUpdateTime = System.currentTimeMillis();
		AccountManager.getInstance().saveApkVersionInfo(later);
		home();
		// The device types arrive with the start-up sync, which shows the start-up work has run
		// before the offer is checked.
		waitFor(() -> AccountManager.getInstance().getDeviceTypes() != null, "the start-up sync");
		assertNull(updateOffer("1.10"));
		// The put-off record is kept for later.
		assertEquals("1.10", AccountManager.getInstance().getApkVersionInfo().version_name);

		// the version the app runs: the record is dropped and the cloud asked again (nothing newer)
		ApkVersionInfo installed = new ApkVersionInfo();
		installed.version_name = "1.9";
		installed.version_code = 19;
		// A record for the version that the app already runs.
		AccountManager.getInstance().saveApkVersionInfo(installed);
		home();
		waitFor(() -> AccountManager.getInstance().getApkVersionInfo() == null, "the installed record dropped");
	}

	@Test
	public void aForcedUpdateIsOfferedAgainAndCannotBePutOff() {
		logIn(cloud, 1);
		ApkVersionInfo forced = new ApkVersionInfo();
		forced.version_name = "9.2";
		forced.version_code = 92;
		forced.install_control = ApkVersionInfo.INSTALL_CONTROL_FORCE;
		// A put-off time is set too, but a forced update is offered anyway.
		forced.delayUpdateTime = System.currentTimeMillis();
		AccountManager.getInstance().saveApkVersionInfo(forced);
		home();
		waitFor(() -> updateOffer("9.2") != null, "the forced offer");
		Dialog offer = updateOffer("9.2");
		// The negative button cannot put the update off; the assertion expects it to end the app
		// with exit status 0.
		assertEquals(0, TestHost.exitStatusOf(() -> offer.findViewById(ResourceIds.id.dialog_negativebutton).performClick()));
	}
}
